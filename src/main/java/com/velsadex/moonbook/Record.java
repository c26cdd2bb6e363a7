/*
 * One day's diary entry, keyed by depoch, which SDateTime.getDayBeginEpoch turns into that day's
 * start in seconds. A record carries a period marker in type, flags, a note, a quantity and a
 * Symptom bit set. Its status holds one of the STATE_ values, which getBarBg maps to a bar
 * drawable. The copy constructor duplicates the Symptom, so changing a copy's bits leaves the
 * source alone.
 */
package com.velsadex.moonbook;

import android.util.Log;

import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

class Record {
    static final int STATE_NA = 0;
    static final int STATE_PERIOD_START = 1;
    static final int STATE_PERIOD = 2;
    static final int STATE_PREDICT = 3;
    static final int STATE_SAFETY_ZONE = 4;
    static final int STATE_DANGER_ZONE = 5;
    static final int STATE_EGG_DAY = 6;
    static final int STATE_EXTENDED = 7;

    static final private int TYPE_PERIOD_DEFAULT = 0;
    static final private int TYPE_PERIOD_BEGIN = 1;
    static final private int TYPE_PERIOD_END = 2;

    int depoch;
    /**
     * Holds one of the three TYPE_PERIOD_ values, so a day is a period begin, a period end or
     * neither, never both.
     */
    int type;

    boolean isMLDay = false;
    String note = "";
    /**
     * Starts at 1, so a new record counts as non-empty until quantity drops to 0 or below.
     */
    int quantity = 1;
    Symptom symptom = new Symptom();
    int createdAt;
    int updatedAt;
    int status;

    Record(int depoch) {
        this.depoch = depoch;
        createdAt = SDateTime.getEpochTime();
        updatedAt = createdAt;
    }

    Record(Record src) {
        depoch = src.depoch;
        type = src.type;
        isMLDay = src.isMLDay;
        note = src.note;
        quantity = src.quantity;
        symptom = new Symptom(src.symptom);
        createdAt = src.createdAt;
        updatedAt = src.updatedAt;
        status = src.status;
    }

    boolean isPeriodBegin() {
        return (type == TYPE_PERIOD_BEGIN);
    }

    void setPeriodBegin(boolean begin) {
        // Clearing resets type only when it is currently a begin, so setPeriodBegin(false) leaves
        // an end mark in place; setPeriodEnd mirrors this.
        if (begin)
            type = TYPE_PERIOD_BEGIN;
        else if (isPeriodBegin())
            type = TYPE_PERIOD_DEFAULT;
    }

    boolean isPeriodEnd() {
        return (type == TYPE_PERIOD_END);
    }

    void setPeriodEnd(boolean end) {
        if (end)
            type = TYPE_PERIOD_END;
        else if (isPeriodEnd())
            type = TYPE_PERIOD_DEFAULT;
    }

    void setType(int type) {
        // Any value other than begin or end, unknown ones included, becomes the default type.
        switch (type) {

            case TYPE_PERIOD_BEGIN:
                this.type = TYPE_PERIOD_BEGIN;
                break;

            case TYPE_PERIOD_END:
                this.type = TYPE_PERIOD_END;
                break;

            case Record.TYPE_PERIOD_DEFAULT:
            default:
                this.type = TYPE_PERIOD_DEFAULT;
                break;
        }
    }

    boolean isEmpty() {
        return ((!isMLDay) && (!isPeriodBegin()) && (!isPeriodEnd())
                && (quantity <= 0)
                && note.isEmpty()
                && symptom.isEmpty());
    }

    int getBarBg() {
        switch (status) {
            case STATE_PERIOD:
            case STATE_PERIOD_START:
                return R.drawable.xml_bar_period;

            case STATE_PREDICT:
                return R.drawable.xml_bar_predict;

            case STATE_EGG_DAY:
                return R.drawable.xml_bar_eggday;

            case STATE_DANGER_ZONE:
                return R.drawable.xml_bar_danger;

            case STATE_EXTENDED:
                return R.drawable.xml_bar_extended;

        }

        // STATE_NA, STATE_SAFETY_ZONE and unknown statuses get 0.
        return 0;
    }

    String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        try {
            // The day start in seconds times 1000 gives the milliseconds Date expects. On any
            // exception the method returns an empty string.
            long tick = SDateTime.getDayBeginEpoch(depoch) * 1000L;
            Date date = new Date(tick);
            return sdf.format(date);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }

        return "";
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "Record";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
