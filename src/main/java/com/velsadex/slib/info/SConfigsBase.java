package com.velsadex.slib.info;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsadex.slib.android.SApplication;

import java.security.SecureRandom;

/**
 * Settings kept in one SharedPreferences file. The app's Configs adds its own keys to the same
 * file through the protected accessors.
 */
public class SConfigsBase {
    private static final String TAG = "SConfigsBase";
    private static final boolean DEBUG = false;

    private static final String PREFS_NAME = "slib_configs";
    private static final String KEY_FAQ_CHECK_TIMESTAMP = "faq_check_timestamp";
    private static final String KEY_LAST_BACKUP_CODE = "last_backup_code";
    private static final String KEY_COPY_PICS = "copy_pics";
    private static final String KEY_PWD_PROTECTION = "password_protection";
    private static final String KEY_PASSWORD = "password";

    private static final int BACKUP_CODE_LENGTH = 16;
    private static final String BACKUP_CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    /**
     * True while the last made backup code has not been read through getLastBackupCode yet,
     * which is the time one backup is being written.
     */
    private static boolean sBackupCodeOpen = false;

    static SharedPreferences prefs() {
        return SApplication.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    protected static int getInt(String key, int def) {
        return prefs().getInt(key, def);
    }

    protected static void setInt(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }

    protected static boolean getBoolean(String key, boolean def) {
        return prefs().getBoolean(key, def);
    }

    protected static void setBoolean(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    protected static void setString(String key, String value) {
        prefs().edit().putString(key, value).apply();
    }

    /** Epoch seconds when the FAQ was last opened, 0 when never. */
    public static int getFaqCheckTimestamp() {
        return getInt(KEY_FAQ_CHECK_TIMESTAMP, 0);
    }

    public static void setFaqCheckTimestamp(int epoch) {
        setInt(KEY_FAQ_CHECK_TIMESTAMP, epoch);
    }

    /**
     * The code of the last backup, "" when none was made. Reading it also closes that backup:
     * SBackupRestoreTask reads it when it opens its menu (before every backup) and when it shows
     * the code after the file is closed, so the next newBackupCode makes a fresh code.
     */
    public static String getLastBackupCode() {
        sBackupCodeOpen = false;
        return prefs().getString(KEY_LAST_BACKUP_CODE, "");
    }

    /**
     * Called once per written chunk of a backup. Every chunk of one backup gets the same code,
     * which is kept as the last code; the first call after the code was read makes a new one.
     */
    public static String newBackupCode() {
        String code = prefs().getString(KEY_LAST_BACKUP_CODE, "");
        if (!sBackupCodeOpen || code.isEmpty()) {
            SecureRandom random = new SecureRandom();
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < BACKUP_CODE_LENGTH; i++) {
                sb.append(BACKUP_CODE_CHARS.charAt(random.nextInt(BACKUP_CODE_CHARS.length())));
            }
            code = sb.toString();
            prefs().edit().putString(KEY_LAST_BACKUP_CODE, code).commit();
            sBackupCodeOpen = true;
        }
        return code;
    }

    /** Forgets the last backup code, so the backup menu no longer lists it. */
    public static void clearLastBackupCode() {
        prefs().edit().remove(KEY_LAST_BACKUP_CODE).commit();
    }

    public static boolean needCopyPics() {
        return getBoolean(KEY_COPY_PICS, false);
    }

    public static boolean needPasswordProtection() {
        return getBoolean(KEY_PWD_PROTECTION, false);
    }

    /**
     * @param now true writes at once (commit), false in the background (apply).
     */
    public static void setPasswordProtection(boolean on, boolean now) {
        SharedPreferences.Editor editor = prefs().edit().putBoolean(KEY_PWD_PROTECTION, on);
        if (now) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    /** The lock password, "" when none was set. */
    public static String getPassword() {
        return prefs().getString(KEY_PASSWORD, "");
    }

    public static void setPassword(String pwd) {
        prefs().edit().putString(KEY_PASSWORD, pwd).commit();
    }
}
