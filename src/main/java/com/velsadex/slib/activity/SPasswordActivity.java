/*
 * Runs either a two-entry password setup or a single check against the password in SConfigsBase,
 * chosen by the mode extra. The header's action button passes the typed text to confirm(), which
 * moves through the steps. Only success sets result 1 before finishing.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.info.SConfigsBase;

/**
 * Sets a new password (asked twice) or checks the stored one. Success finishes with result 1
 * under the caller's request code; back finishes without it.
 */
public class SPasswordActivity extends SActivityBase {
    static final String EXTRA_MODE = "EXTRA_MODE";
    static final int MODE_SET = 0;
    static final int MODE_CHECK = 1;

    private int mMode;
    /** The first entry of a new password, null until it was given. */
    private String mFirst;
    private TextView mTvHint;
    private TextView mTvMessage;
    private EditText mEtPassword;

    public static void startSetPassword(SActivityBase host) {
        start(host, MODE_SET, REQUEST_CODE_PWD_SET);
    }

    public static void startSetCheckPassword(SActivityBase host) {
        start(host, MODE_CHECK, REQUEST_CODE_PWD_SET_CHECK);
    }

    /**
     * Package-private so SActivityBase can start a check under its own lock request code; the
     * result goes back to host under requestCode.
     */
    static void start(SActivityBase host, int mode, int requestCode) {
        if (host == null)
            return;
        Intent intent = new Intent(host, SPasswordActivity.class);
        intent.putExtra(EXTRA_MODE, mode);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_password);
        // A missing mode extra falls back to checking, never to setting a new password.
        mMode = getIntent().getIntExtra(EXTRA_MODE, MODE_CHECK);

        mTvHint = findViewById(R.id.slib_act_pwd_tv_hint);
        mTvMessage = findViewById(R.id.slib_act_pwd_tv_message);
        mEtPassword = findViewById(R.id.slib_act_pwd_et_password);
        mTvHint.setText((mMode == MODE_SET) ? R.string.slib_act_pwd_new : R.string.slib_act_pwd_enter);

        setupHeader(getString((mMode == MODE_SET) ? R.string.slib_act_pwd_set_title
                : R.string.slib_act_pwd_check_title), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(mEtPassword.getText().toString());
            }
        });
    }

    /**
     * In check mode any input, empty included, is compared with the stored password. In set mode
     * the first non-empty entry is held in mFirst. For example, "1234" then "1234" saves and
     * finishes, while "1234" then "124" clears mFirst and asks for a new first entry.
     */
    private void confirm(String pwd) {
        if (mMode == MODE_CHECK) {
            if (pwd.equals(SConfigsBase.getPassword())) {
                setResult(1);
                finish();
            } else {
                mTvMessage.setText(R.string.slib_act_pwd_wrong);
            }
        } else if (mFirst == null) {
            // Only the first entry is tested for emptiness; an empty repeat simply fails to match.
            if (pwd.isEmpty()) {
                mTvMessage.setText(R.string.slib_act_pwd_empty);
                return;
            }
            mFirst = pwd;
            mEtPassword.setText("");
            mTvMessage.setText("");
            mTvHint.setText(R.string.slib_act_pwd_again);
        } else if (pwd.equals(mFirst)) {
            // The password is stored before the result is set, so the caller sees result 1 only
            // after saving.
            SConfigsBase.setPassword(pwd);
            setResult(1);
            finish();
        } else {
            // A differing repeat starts the entry over.
            mFirst = null;
            mEtPassword.setText("");
            mTvHint.setText(R.string.slib_act_pwd_new);
            mTvMessage.setText(R.string.slib_act_pwd_mismatch);
        }
    }
}
