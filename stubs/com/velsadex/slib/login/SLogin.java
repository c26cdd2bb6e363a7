/*
 * Stand-in for the sign-in service, which is not part of this build. The stand-in screen
 * SLoginActivity signs in one local account and returns that account's saved settings JSON; this
 * facade hands that result on.
 */
package com.velsadex.slib.login;

import android.app.Activity;
import android.content.Intent;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.opensdk.SQqSdk;

public class SLogin {

    public interface EventHandler {
        /**
         * account is the signed-in account's saved settings JSON as the server holds it, "" when
         * there is none.
         */
        void onLoggedIn(String account);
    }

    /**
     * Nothing to keep: the stand-in screen returns everything onActivityResult needs in its result.
     */
    public static void init(SActivityBase host, SQqSdk qqSdk) {
    }

    /**
     * Nothing to refresh, for the same reason as init.
     */
    public static void onResume(SActivityBase host) {
    }

    /**
     * Handles only a successful result of SLoginActivity; other request and result codes are
     * ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data, EventHandler handler) {
        if (requestCode != SLoginActivity.REQUEST_CODE_LOGIN || resultCode != Activity.RESULT_OK) {
            return;
        }
        String json = (data != null) ? data.getStringExtra(SLoginActivity.EXTRA_ACC_PARAMS) : null;
        handler.onLoggedIn((json != null) ? json : "");
    }
}
