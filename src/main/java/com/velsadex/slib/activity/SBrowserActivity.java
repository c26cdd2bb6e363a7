package com.velsadex.slib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.velsadex.slib.R;

/**
 * A titled screen with a back button and a WebView showing one url.
 */
public class SBrowserActivity extends SActivityBase {
    static final String EXTRA_TITLE = "EXTRA_TITLE";
    static final String EXTRA_URL = "EXTRA_URL";

    /**
     * The last two arguments are unused (callers pass "").
     */
    public static void startActivity(SActivityBase host, String title, String url, String arg3, String arg4) {
        if (host == null)
            return;
        Intent intent = new Intent(host, SBrowserActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        host.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slib_activity_browser);
        setupHeader(getIntent().getStringExtra(EXTRA_TITLE), null);
        WebView wv = findViewById(R.id.slib_act_browser_wv_page);
        // Links open inside this screen.
        wv.setWebViewClient(new WebViewClient());
        wv.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
