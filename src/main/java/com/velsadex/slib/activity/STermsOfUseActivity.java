package com.velsadex.slib.activity;

import android.os.Bundle;

import com.velsadex.slib.R;

/**
 * Shows the terms of use from the app's assets in the browser screen.
 */
public class STermsOfUseActivity extends SBrowserActivity {
    private static final String TERMS_URL = "file:///android_asset/web/terms_of_use.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getIntent().putExtra(EXTRA_TITLE, getString(R.string.slib_act_terms_of_use));
        getIntent().putExtra(EXTRA_URL, TERMS_URL);
        super.onCreate(savedInstanceState);
    }
}
