/*
 * Opens an editor prefilled from the caller's extras and returns the edited text. The extra keys
 * are private, so callers go through startActivityForResult, whose arguments become the intent
 * extras read back in onCreate.
 */
package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.View;
import android.widget.EditText;

import com.velsadex.slib.R;

/**
 * Edits one text of at most maxLength characters. OK finishes with result 1 and the text in
 * the String extra "EXTRA_TEXT_INPUT_RESULT"; back finishes without a result.
 */
public class STextInputActivity extends SActivityBase {
    private static final String EXTRA_TITLE = "EXTRA_TITLE";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_HINT = "EXTRA_HINT";
    private static final String EXTRA_MAX_LENGTH = "EXTRA_MAX_LENGTH";
    private static final String EXTRA_TEXT_INPUT_RESULT = "EXTRA_TEXT_INPUT_RESULT";

    public static void startActivityForResult(SActivityBase host, int requestCode, String title,
                                              String text, String hint, int maxLength) {
        if (host == null)
            return;
        Intent intent = new Intent(host, STextInputActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TEXT, text);
        intent.putExtra(EXTRA_HINT, hint);
        intent.putExtra(EXTRA_MAX_LENGTH, maxLength);
        host.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_text_input);
        final Intent intent = getIntent();
        final EditText et = findViewById(R.id.slib_act_input_et_text);
        // The cap comes from the maxLength argument; if the extra is absent the filter gets 0 and
        // no characters can be typed.
        et.setFilters(new InputFilter[] {
                new InputFilter.LengthFilter(intent.getIntExtra(EXTRA_MAX_LENGTH, 0))});
        et.setHint(intent.getStringExtra(EXTRA_HINT));
        et.setText(intent.getStringExtra(EXTRA_TEXT));
        // Places the cursor after the prefilled text instead of at its start.
        et.setSelection(et.length());

        // The header's action button acts as OK and returns the text, even when it is unchanged.
        setupHeader(intent.getStringExtra(EXTRA_TITLE), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(EXTRA_TEXT_INPUT_RESULT, et.getText().toString());
                // Result code 1, not Activity.RESULT_OK (-1), so callers must test for 1.
                setResult(1, data);
                finish();
            }
        });
    }
}
