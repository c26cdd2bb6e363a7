/*
 * Shows an AlertDialog holding a single-line text field and passes the typed text to
 * EventHandler.onDone when OK is tapped, while Cancel just closes. A length filter and a text
 * watcher together gate the OK button, and the watcher can only be wired once the dialog has been
 * shown, because its buttons do not exist before then.
 */
package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

/**
 * Dialog asking for a code of a fixed length. OK is enabled only while the code has exactly
 * that length, because a restore clears the current data before it decrypts with the code.
 */
public class SInputCodeDlg {
    private static final String TAG = "SInputCodeDlg";
    private static final boolean DEBUG = false;

    public interface EventHandler {
        void onDone(String code);
    }

    public static void showDialog(SActivityBase host, String title, String hint, final int codeLength,
                                  final EventHandler handler) {
        final EditText et = new EditText(host);
        et.setHint(hint);
        et.setSingleLine(true);
        et.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // The filter rejects input beyond codeLength, so the watcher's equality check means
        // "full". With codeLength 6, five characters leave OK disabled, the sixth enables it, and
        // a seventh is refused.
        et.setFilters(new InputFilter[] { new InputFilter.LengthFilter(codeLength) });
        FrameLayout lay = new FrameLayout(host);
        // 20 dp on the sides and half of that (10 dp) on top line the field up with the dialog's
        // title.
        int pad = SScreen.dp2Px(20);
        lay.setPadding(pad, pad / 2, pad, 0);
        lay.addView(et);

        final AlertDialog dlg = new AlertDialog.Builder(host)
                .setTitle(title)
                .setView(lay)
                .setPositiveButton(R.string.slib_ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The text always has exactly codeLength characters here, since OK is
                        // disabled at any other length.
                        handler.onDone(et.getText().toString());
                    }
                })
                .setNegativeButton(R.string.slib_cancel, null)
                .show();
        // The field starts empty, so OK starts disabled. getButton returns null until the dialog
        // is created, which is why this comes after show().
        dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
        et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // A codeLength of 0 makes the filter refuse all input, so OK never becomes
                // enabled.
                dlg.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(s.length() == codeLength);
            }
        });
    }
}
