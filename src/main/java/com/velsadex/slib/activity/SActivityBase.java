package com.velsadex.slib.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.R;

import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SHttpApi;

/**
 * Base of every library and app screen: red dots, the API client and the password lock.
 *
 * Lock rule: while password protection is on, a screen that resumes at a cold start or after the
 * whole app was in the background is covered (view passwordProtectLayResId) and hands the resume
 * to the password check in SPasswordActivity. Result 1 unlocks; anything else leaves the app.
 */
public class SActivityBase extends FragmentActivity {
    private static final String TAG = "SActivityBase";
    private static final boolean DEBUG = false;

    public static final int REQUEST_CODE_PWD_SET = 0x7101;
    public static final int REQUEST_CODE_PWD_SET_CHECK = 0x7102;
    /** The lock check started by the base itself. */
    private static final int REQUEST_CODE_PWD_LOCK = 0x7103;

    /** Started SActivityBase screens; 0 means the app is in the background. */
    private static int sStartedCount = 0;
    /** Set at a cold start and when the app goes to the background; cleared by a passed check. */
    private static boolean sLocked = true;

    /** Ad screen of the host. The ad service is not part of this build; nothing starts it. */
    protected Class<?> adActivityClass;
    /** Id of the view that covers the screen while it is locked (0 = none). */
    protected int passwordProtectLayResId;
    protected SRedDotManager rdm;
    public SHttpApi httpApi = new SHttpApi(SAppInfo.API_URI_PREFIX);
    /**
     * True when the base's onResume handed this resume to the password check, so a subclass
     * must not open another screen over it. Set on every resume.
     */
    protected boolean isOnResumeFinished;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        rdm = new SRedDotManager(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        sStartedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!SConfigsBase.needPasswordProtection())
            sLocked = false;
        // The check screen itself is never locked.
        final boolean locked = sLocked && !(this instanceof SPasswordActivity);
        setCovered(locked);
        isOnResumeFinished = locked;
        if (locked) {
            log("locked, starting the password check");
            SPasswordActivity.start(this, SPasswordActivity.MODE_CHECK, REQUEST_CODE_PWD_LOCK);
        }
        rdm.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A configuration change restarts the screen without leaving the app.
        if ((--sStartedCount == 0) && !isChangingConfigurations())
            sLocked = true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_PWD_LOCK) {
            if (resultCode == 1) {
                sLocked = false;
                setCovered(false);
            } else {
                finishAffinity();
            }
        }
    }

    /**
     * Binds the header of slib_lay_act_header: the title, back (finishes) and, when action is
     * given, the action button.
     */
    protected void setupHeader(CharSequence title, View.OnClickListener action) {
        ((TextView) findViewById(R.id.slib_act_tv_title)).setText(title);
        findViewById(R.id.slib_act_tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        if (action != null) {
            View ok = findViewById(R.id.slib_act_tv_action);
            ok.setVisibility(View.VISIBLE);
            ok.setOnClickListener(action);
        }
    }

    public boolean hasStoragePermission() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;
        return (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED)
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED);
    }

    private void setCovered(boolean covered) {
        if (passwordProtectLayResId == 0)
            return;
        View v = findViewById(passwordProtectLayResId);
        if (v != null)
            v.setVisibility(covered ? View.VISIBLE : View.GONE);
    }

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }
}
