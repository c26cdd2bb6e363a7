/*
 * Two-sided image switch for password protection: update() shows side B while the stored setting
 * says protection is on and side A while it is off. When the user flips to side B, a prompt asks
 * for confirmation and OK starts password setup; a flip to side A starts a password check. The
 * host activity must pass its results to onActivityResult, which stores the new setting on success
 * and brings the side back in line with the stored setting in every case.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.info.SConfigsBase;

/**
 * SPwdProtSwitcher provides some functions of password protection.
 */
public final class SPwdProtSwitcher extends SImageSwitcher {
    private static final String TAG = "SPwdProtSwitcher";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.d(TAG, msg);
    }

    public SPwdProtSwitcher(Context context) {
        this(context, null, 0);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SPwdProtSwitcher(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // isOnSideA false means the user moved to side B, which asks to turn protection on.
        setOnSideChangedListener(new OnSideChangedListener(){
            @Override
            public void sideChanged(boolean isOnSideA) {
                togglePasswordProtection(!isOnSideA);
            }
        });
    }

    /**
     * Needed for the prompt and for starting activities; until setHost is called, a flip only
     * changes the image.
     */
    private SActivityBase mHost;

    /**
     * Set host activity.
     * @param host host activity instance.
     */
    public void setHost(SActivityBase host) {
        mHost = host;
    }

    /**
     * Callback method to be called from the host activity's onActivityResult.
     * @param requestCode Integer request code originally supplied to startActivityForResult()
     * @param resultCode Integer result code returned by the child activity
     * @return Boolean value which indicates whether this object handled the request or not.
     */
    public boolean onActivityResult(int requestCode, int resultCode) {
        log("requestCode => " + requestCode);
        log("requestCode == SActivityBase.REQUEST_CODE_PWD_SET => " + (requestCode== SActivityBase.REQUEST_CODE_PWD_SET));
        log("requestCode == SActivityBase.REQUEST_CODE_PWD_SET_CHECK => " + (requestCode== SActivityBase.REQUEST_CODE_PWD_SET_CHECK));

        boolean handled = false;

        if ((requestCode == SActivityBase.REQUEST_CODE_PWD_SET)||
                (requestCode == SActivityBase.REQUEST_CODE_PWD_SET_CHECK)) {
            // Only a result code of 1 saves the setting; the new value comes from the side shown
            // now, with side B meaning on.
            if (resultCode == 1) {
                handled = true;
                log("isOnSideA() " + isOnSideA());
                SConfigsBase.setPasswordProtection(!isOnSideA(), true);
            }
            // Runs for any result of these two requests, so a cancelled setup or check moves the
            // switch back to match the stored setting.
            update();
        }
        return handled;
    }

    /**
     * Update the icon.
     */
    public void update() {
        if (SConfigsBase.needPasswordProtection()) {
            setToSideB();
        } else {
            setToSideA();
        }
    }

    private void togglePasswordProtection(boolean on) {
        if (mHost!=null) {
            if (on) {
                SPromptWindow window = new SPromptWindow(mHost);
                window.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                        mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
                window.setOnWindowClosed(new SOnWindowClosed(){
                    @Override
                    public void onClosed(int answer) {
                        if (answer== SPromptWindow.ANSWER_BUTTON1) {
                            // OK starts password setup, whose result comes back through
                            // onActivityResult; any other answer puts the switch back to the
                            // stored setting.
                            SPasswordActivity.startSetPassword(mHost);
                        } else {
                            update();
                        }
                    }
                });
                window.open(SPromptWindow.TYPE_SIMPLE,
                        mHost.getString(R.string.slib_password_protection),
                        mHost.getString(R.string.slib_possword_notify));
            } else {
                // Turning protection off first checks the current password; the setting only
                // changes when onActivityResult receives that result.
                SPasswordActivity.startSetCheckPassword(mHost);
            }
        }
    }
}
