/*
 * Stores the app's cycle settings, guide progress, reminder switches and sync bookkeeping as typed
 * key-value entries through SConfigsBase's static getInt/setInt, getBoolean/setBoolean and
 * setString helpers. Each getter supplies the default used when its key was never written. No
 * setter checks its value, so the ranges noted on the getters have to be kept by the callers.
 */
package com.velsadex.moonbook;

import com.velsadex.slib.info.SConfigsBase;

/**
 * The app's settings, kept next to the library's in SConfigsBase's preferences file.
 */
public class Configs extends SConfigsBase {
    /**
     * These strings are the stored keys; changing one makes its getter fall back to the default,
     * because the value saved under the old key is no longer read.
     */
    private static final String KEY_GUIDE_STEP_ID = "guide_step_id";
    private static final String KEY_PERIOD_DURATION = "period_duration";
    private static final String KEY_PERIOD_CIRCLE = "period_circle";
    private static final String KEY_CUR_STATE = "cur_state";
    private static final String KEY_NOTIFY_PERIOD = "notify_period";
    private static final String KEY_NOTIFY_ANTI_PREG = "notify_anti_preg";
    private static final String KEY_NOTIFY_EGG_DAY = "notify_egg_day";
    private static final String KEY_ALREADY_SCORED = "already_scored";
    private static final String KEY_PARAMS_SYNC_VERSION = "params_last_sync_version";
    private static final String KEY_PARAMS_SYNC_TIMESTAMP = "params_last_sync_timestamp";
    private static final String KEY_LAST_NOTIFY_DATE = "last_notify_date";

    /** Guide step reached; GuideActivity.GUIDE_STEP_MAX (3) means finished. */
    public static int getGuideStepId() {
        // 0 until a step has been saved.
        return getInt(KEY_GUIDE_STEP_ID, 0);
    }

    public static void setGuideStepId(int stepId) {
        setInt(KEY_GUIDE_STEP_ID, stepId);
    }

    /** Days, 2..14. */
    public static int getPeriodDuration() {
        // A five-day duration is assumed until the user sets one.
        return getInt(KEY_PERIOD_DURATION, 5);
    }

    public static void setPeriodDuration(int days) {
        setInt(KEY_PERIOD_DURATION, days);
    }

    /** Cycle length in days, 15..99; never 0, DataController divides by it. */
    public static int getPeriodCircle() {
        // 28 days until set, so the divisor is non-zero on a fresh install.
        return getInt(KEY_PERIOD_CIRCLE, 28);
    }

    public static void setPeriodCircle(int days) {
        // Stores any int as given, including 0; the 15..99 range has to be enforced by the caller.
        setInt(KEY_PERIOD_CIRCLE, days);
    }

    /** 0 normal, otherwise pregnancy. */
    public static int getCurState() {
        return getInt(KEY_CUR_STATE, 0);
    }

    public static void setCurState(int state) {
        setInt(KEY_CUR_STATE, state);
    }

    public static boolean needNotifyPeriod() {
        // Period reminders default to on, while the contraception and egg-day reminders below
        // default to off.
        return getBoolean(KEY_NOTIFY_PERIOD, true);
    }

    public static void setNotifyPeriod(boolean on) {
        setBoolean(KEY_NOTIFY_PERIOD, on);
    }

    public static boolean needNotifyAntiPreg() {
        return getBoolean(KEY_NOTIFY_ANTI_PREG, false);
    }

    public static void setNotifyAntiPreg(boolean on) {
        setBoolean(KEY_NOTIFY_ANTI_PREG, on);
    }

    public static boolean needNotifyEggDay() {
        return getBoolean(KEY_NOTIFY_EGG_DAY, false);
    }

    public static void setNotifyEggDay(boolean on) {
        setBoolean(KEY_NOTIFY_EGG_DAY, on);
    }

    public static void setAlreadyScored(boolean scored) {
        setBoolean(KEY_ALREADY_SCORED, scored);
    }

    public static void setParamsLastSyncVersion(String version) {
        setString(KEY_PARAMS_SYNC_VERSION, version);
    }

    /** Epoch seconds of the settings copy last uploaded or adopted. */
    public static int getParamsLastSyncTimestamp() {
        // 0 until the first upload or adoption has been recorded.
        return getInt(KEY_PARAMS_SYNC_TIMESTAMP, 0);
    }

    public static void setParamsLastSyncTimestamp(int timestamp) {
        setInt(KEY_PARAMS_SYNC_TIMESTAMP, timestamp);
    }

    /** Depoch of the last posted reminder, 0 when none. */
    public static int getLastNotifyDate() {
        return getInt(KEY_LAST_NOTIFY_DATE, 0);
    }

    public static void setLastNotifyDate(int depoch) {
        // Takes a day count in depoch form, not a millisecond time; storing 0 reads back as no
        // reminder posted.
        setInt(KEY_LAST_NOTIFY_DATE, depoch);
    }
}
