/*
 * Stand-in for the sign-in service, which is not part of this build. Its entry is the host's
 * sign-in row (slib_tv_login), which shows the stored account and opens the stand-in screen
 * SLoginActivity; that screen signs in one local account and returns that account's saved settings
 * JSON, and this facade hands that result on.
 */
package com.velsadex.slib.login;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.opensdk.SQqSdk;
import com.velsadex.slib.info.SUserAcc;

public class SLogin {

    public interface EventHandler {
        /**
         * account is the signed-in account's saved settings JSON as the server holds it, "" when
         * there is none.
         */
        void onLoggedIn(String account);
    }

    /**
     * Nothing to keep: the stand-in screen returns everything onActivityResult needs in its result,
     * and the host's page may not hold the sign-in row yet, so onResume binds it.
     */
    public static void init(SActivityBase host, SQqSdk qqSdk) {
    }

    /**
     * Binds the host's sign-in row, when it has one, and shows the stored account on it.
     */
    public static void onResume(final SActivityBase host) {
        TextView tv = host.findViewById(R.id.slib_tv_login);
        if (tv == null) return;
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SLoginActivity.startActivityForResult(host);
            }
        });
        SUserAcc acc = new SUserAcc();
        acc.load();
        tv.setText((acc.id == 0) ? host.getString(R.string.slib_sign_in)
                : host.getString(R.string.slib_signed_in, acc.id));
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
