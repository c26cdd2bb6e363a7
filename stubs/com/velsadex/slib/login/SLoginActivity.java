/*
 * Stand-in for the sign-in service's screen, which is not part of this build. "Sign in" signs in
 * one local stand-in account: it asks the API server (stand-in) for the account's saved settings
 * with a new token ("groups/getparams", which registers that token), stores the account as
 * SUserAcc and returns RESULT_OK with the settings JSON. "Back" returns RESULT_CANCELED.
 */
package com.velsadex.slib.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;
import java.util.UUID;

public class SLoginActivity extends SActivityBase {
    private static final String TAG = "SLoginActivity";
    private static final boolean DEBUG = false;

    static final int REQUEST_CODE_LOGIN = 0x7120;
    /**
     * Result extra: the account's saved settings JSON, "" when the server holds none.
     */
    static final String EXTRA_ACC_PARAMS = "EXTRA_ACC_PARAMS";
    /**
     * Id of the one local stand-in account.
     */
    private static final int STAND_IN_ACC_ID = 1;

    private TextView mTvTitle;
    private Button mBtnSignIn;

    public static void startActivityForResult(SActivityBase host) {
        host.startActivityForResult(new Intent(host, SLoginActivity.class), REQUEST_CODE_LOGIN);
    }

    /**
     * Reply of "groups/getparams": body is the stored settings JSON as a string.
     */
    private static class ParamsResp extends SHttpApi.Resp {
        String body;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int pad = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout lay = new LinearLayout(this);
        lay.setOrientation(LinearLayout.VERTICAL);
        lay.setPadding(pad, pad, pad, pad);

        mTvTitle = new TextView(this);
        mTvTitle.setText("Sign in (stand-in)");
        mTvTitle.setTextSize(20);
        lay.addView(mTvTitle);

        mBtnSignIn = new Button(this);
        mBtnSignIn.setText("Sign in");
        mBtnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signIn();
            }
        });
        lay.addView(mBtnSignIn);

        Button btnBack = new Button(this);
        btnBack.setText("Back");
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        lay.addView(btnBack);
        setContentView(lay);
    }

    /**
     * The account is stored only once the server has accepted its token, so a failed sign-in
     * leaves the previous account untouched and the screen open.
     */
    private void signIn() {
        mBtnSignIn.setEnabled(false);
        final SUserAcc acc = new SUserAcc();
        acc.id = STAND_IN_ACC_ID;
        acc.token = UUID.randomUUID().toString();
        HashMap<String, String> data = new HashMap<>();
        data.put("id", "" + acc.id);
        data.put("token", acc.token);
        new SHttpApi(SAppInfo.API_URI_PREFIX).post("groups/getparams", data, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ParamsResp.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                final String json = (resp != null && ((ParamsResp) resp).body != null)
                        ? ((ParamsResp) resp).body : "";
                log("onDone params " + json);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        acc.save();
                        setResult(RESULT_OK, new Intent().putExtra(EXTRA_ACC_PARAMS, json));
                        finish();
                    }
                });
            }

            @Override
            public void onError(int err, final String msg) {
                log("onError err " + err + " " + msg);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mTvTitle.setText("Sign-in failed: " + msg);
                        mBtnSignIn.setEnabled(true);
                    }
                });
            }
        });
    }

    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
