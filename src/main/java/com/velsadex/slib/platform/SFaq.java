/*
 * Opens a language-specific FAQ page from the app's bundled web assets in the in-app browser and
 * records when it was opened.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SDateTime;

public class SFaq {
    private static final String TAG = "SFaq";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    public static void startActivity(SActivityBase host) {
        if (host == null) return;

        // Languages not listed keep the empty suffix and load faq.html; both Portuguese codes
        // share one page.
        String langSuffix = "";
        switch (SAppInfo.getLang()) {
            case "in-id": langSuffix = "_in"; break;
            case "ja-jp": langSuffix = "_jp"; break;
            case "ru-ru": langSuffix = "_py"; break;
            case "zh-cn": langSuffix = "_cn"; break;
            case "zh-tw": langSuffix = "_tw"; break;
            case "pt-pt":
            case "pt-br": langSuffix = "_por"; break;
        }
        String fileName = "file:///android_asset/web/faq" + langSuffix + ".html";
        SConfigsBase.setFaqCheckTimestamp(SDateTime.getEpochTime());
        SBrowserActivity.startActivity(host, host.getString(R.string.slib_faq), fileName, "", "");
    }
}
