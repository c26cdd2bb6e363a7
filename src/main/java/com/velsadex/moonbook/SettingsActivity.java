/*
 * Settings screen: onCreate wires each row to an action (back, share, rate, FAQ, terms of use),
 * registers the FAQ row with the red-dot manager, hooks up the password protection switcher and
 * shows the app version. The switcher gets this activity as host, and onActivityResult hands it
 * the request and result code of every result.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.platform.SFaq;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SNet;
import com.velsadex.slib.widget.SPwdProtSwitcher;
import com.velsadex.slib.widget.SRedDotTextView;

public class SettingsActivity extends SActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // These base-class fields are assigned before super.onCreate, the same order
        // SymptomActivity uses.
        adActivityClass = SAdActivity.class;
        passwordProtectLayResId = R.id.lay_set_password_protect;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        rdm.register(SRedDotManager.RED_DOT_CODE_FAQ, R.id.rdtv_set_faq);

        ((SRedDotTextView) findViewById(R.id.rdtv_set_faq))
                .setText(getString(R.string.slib_faq), 15, R.color.colorMajorText);

        findViewById(R.id.sib_set_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.lay_set_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                share();
            }
        });

        findViewById(R.id.lay_set_score).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                score();
            }
        });

        findViewById(R.id.lay_set_faq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SFaq.startActivity(SettingsActivity.this);
            }
        });

        findViewById(R.id.lay_set_terms_of_use).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openTermsOfUseActivity();
            }
        });

        SPwdProtSwitcher pps = findViewById(R.id.pps_set_password_protection);
        // The host is set before update is called, and this same activity later forwards activity
        // results to the switcher.
        pps.setHost(this);
        pps.update();

        ((TextView) findViewById(R.id.tv_set_ver)).setText(SAppInfo.getVer(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode " + requestCode);

        SPwdProtSwitcher pps = findViewById(R.id.pps_set_password_protection);
        // Every result goes to the switcher, whatever its request code. The switcher gets only the
        // request and result codes, not the returned Intent.
        pps.onActivityResult(requestCode, resultCode);
    }

    private void share() {
        DataController.share(this);
    }

    private void score() {
        // Opening the store page marks the app as scored straight away, whether or not the user
        // rates it.
        SNet.visitMarketDetail(this);
        Configs.setAlreadyScored(true);
    }

    private void openTermsOfUseActivity() {
        Intent intent = new Intent(this, STermsOfUseActivity.class);
        startActivity(intent);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "SettingsActivity";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
