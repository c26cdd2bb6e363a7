/*
 * Stand-in for the QQ sign-in SDK, which is not part of this build. Sign-in goes through the
 * stand-in SLoginActivity instead, so the SDK object only has to exist for SLogin.init.
 */
package com.velsadex.slib.ad.opensdk;

import com.velsadex.slib.activity.SActivityBase;

public class SQqSdk {
    private static SQqSdk sInstance;

    private SQqSdk() {
    }

    /**
     * One instance per process, whatever host asks for it.
     */
    public static SQqSdk getInstance(SActivityBase host) {
        if (sInstance == null) {
            sInstance = new SQqSdk();
        }
        return sInstance;
    }
}
