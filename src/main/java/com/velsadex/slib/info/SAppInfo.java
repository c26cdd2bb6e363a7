/*
 * Static helpers that report the running app's label, version and package name, turn the default
 * locale into a server language code, and read manifest meta-data values. The meta-data getters
 * each fetch a fresh ApplicationInfo with GET_META_DATA, so no state is shared and calls can come
 * in any order. The group id value also picks the base host for the web and resource URLs. Lookups
 * catch their failures and return a fallback value, so callers get an empty string or a default
 * rather than an exception.
 */
package com.velsadex.slib.info;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.Locale;

public class SAppInfo {
    public static final String API_URI_PREFIX                   = "https://api.studio-a.example/api/";
    private static final String TAG = "SAppInfo";
    /**
     * While this stays false, log() discards every message, so the meta-data getters fail
     * silently.
     */
    private static final boolean DEBUG = false;

    public static String getName(Activity activity) {
        String name = "";

        try {
            PackageManager pm = activity.getApplicationContext().getPackageManager();
            name = pm.getApplicationLabel(pm.getApplicationInfo(activity.getPackageName(),0)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return name;
    }

    public static String getVer(Activity activity) {
        String ver = "";

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            // versionName comes straight from the package data and may be null, so callers should
            // not assume a non-empty result.
            ver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return ver;
    }

    public static String getPackageName(Activity activity) {
        String package_name = "";

        try {
            PackageInfo packageInfo = activity.getPackageManager().getPackageInfo(activity.getApplication().getPackageName(), 0);
            package_name = packageInfo.packageName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return package_name;
    }

    // Maps the default locale to the language code used by the server
    public static String getLang() {
        String lang = Locale.getDefault().toString();
        // Keeps at most the first five characters, e.g. "zh_TW_#Hant" becomes "zh_TW" and "en"
        // stays "en", so the script suffix is dropped before matching.
        lang = lang.substring(0, Math.min(5, lang.length()));
        // Assumes the locale string has at least two characters.
        String lang_cd = lang.substring(0, 2);
        log("lang " + lang);

        // The outer switch keys on the two-letter language only, so any unlisted language, such as
        // "de", falls to "en-us".
        switch (lang_cd) {
            case "en" :
                return "en-us";

            case "zh" :
                switch (lang) {
                    case "zh_HK" :
                    case "zh_TW" :
                        return "zh-tw";

                    case "zh_CN" :
                        return "zh-cn";

                    // Any other Chinese locale, e.g. "zh_SG" or "zh_#Hans" (truncated to "zh_#H"),
                    // reaches here and ends with "zh-cn" unless the full string matches a case
                    // below.
                    default:
                        String default_lang = Locale.getDefault().toString();
                        switch (default_lang) {
                            case "zh_HK_#Hant" :
                            case "zh_TW_#Hant" :
                                return "zh-tw";
                            case "zh_CN_#Hans" :
                                return "zh-cn";
                        }

                        return "zh-cn";
                }

            case "pt" :
                switch (lang) {
                    case "pt_PT" :
                    case "pt" :
                        return "pt-pt";

                    case "pt_BR" :
                        return "pt-br";

                    // Other Portuguese regions, e.g. "pt_AO", are treated as European Portuguese.
                    default:
                        return "pt-pt";
                }

            case "in" :
            case "in_ID" :
                return "in-id";

            case "ru" :
                return "ru-ru";

            case "ja" :
            case "ja_JP" :
                return "ja-jp";
            case "es" :
            case "es_ES" :
                return "es-es";
            default :
                return "en-us";
        }
    }

    public static String getGroupId(Context context) {
        // Stays 1 when the lookup throws, including when the app has no meta-data bundle. A
        // present bundle without the key gives 0, since Bundle.getInt defaults to 0.
        int group_id = 1;
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            group_id = ai.metaData.getInt("slightfun.GROUP_ID");
        } catch (Exception e) {
            log(e.getMessage());
        }

        // Returned as text, e.g. group 2 becomes "2".
        return group_id + "";
    }

    public static String getChannel(Context context) {
        String channel = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getString returns null for a missing key, so this method can return null
            // rather than "".
            channel = ai.metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
            log(e.getMessage());
        }

        return channel;
    }

    public static String getWxAppId(Context context) {
        String wx_app_id = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Also null when the key is absent, unlike getSpecialReq, which converts null to "".
            wx_app_id = ai.metaData.getString("slightfun.WX_APP_ID");
        } catch (Exception e) {
            log(e.getMessage());
        }

        return wx_app_id;
    }

    public static String getWxAppSecret(Context context) {
        String wx_app_secret = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            wx_app_secret = ai.metaData.getString("slightfun.WX_APP_SECRET");
        } catch (Exception e) {
            log(e.getMessage());
        }

        return wx_app_secret;
    }

    public static String getQQAppId(Context context) {
        String qq_app_id = "";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String meta_value = ai.metaData.getString("slightfun.QQ_APP_ID");
            // A missing key leaves the result as "". A value shorter than seven characters makes
            // substring throw, and the catch also returns "".
            if (meta_value != null) {
                // Skip the fixed 7-character prefix of the stored value
                qq_app_id = meta_value.substring(7);
            }
        } catch (Exception e) {
            log(e.getMessage());
        }

        return qq_app_id;
    }

    public static String getWebUrl(Context context) {
        String url = "https://www.studio-a.example/#/";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int group_id = ai.metaData.getInt("slightfun.GROUP_ID");
            // Groups 2 and 3 switch to their own http hosts. Any other value, including 0 for a
            // missing key, keeps the default https host.
            switch (group_id)
            {
                case 2:
                    url = "http://www.studio-b.example/#/";
                    break;
                case 3:
                    url = "http://www.studio-c.example/#/";
            }
        } catch (Exception e) {
            log(e.getMessage());
        }

        return url;
    }

    public static String getResUrl(Context context, String res_path) {
        // A path starting with "http" returns an empty string. Any other path, including null,
        // gets only the base URL for the group, because res_path is not appended here.
        if (res_path != null && res_path.indexOf("http") == 0)
        {
            return "";
        }

        String url = "https://www.studio-a.example/";
        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            int group_id = ai.metaData.getInt("slightfun.GROUP_ID");
            // Uses the same group-to-host mapping as getWebUrl, but without the "#/" suffix.
            switch (group_id)
            {
                case 2:
                    url = "http://www.studio-b.example/";
                    break;
                case 3:
                    url = "http://www.studio-c.example/";
            }
        } catch (Exception e) {
            log(e.getMessage());
        }

        return url;
    }

    public static String getSpecialReq(Context context) {
        String special_req = "";

        try {
            ApplicationInfo ai = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            special_req = ai.metaData.getString("slightfun.SPECIAL_REQ");
            // Normalized to "" so callers can use the value without a null check.
            if (special_req == null) {
                special_req = "";
            }
        } catch (Exception e) {
            log(e.getMessage());
        }

        return special_req;
    }

    /**
     * Writes to the debug log only when DEBUG is enabled. A null message from e.getMessage() is
     * passed through unchanged.
     */
    private static void log(String text) {
        if (!DEBUG) {
            return;
        }

        Log.d(TAG, text);
    }
}
