/*
 * Stores a day's symptoms as bits of one long, bit i standing for the i-th NAME string, and builds
 * a comma-joined label from the set bits.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.util.Log;

class Symptom {
    static final private int NAME[] = {
            R.string.symptom1,
            R.string.symptom2,
            R.string.symptom3,
            R.string.symptom4,
            R.string.symptom5,
            R.string.symptom6,
            R.string.symptom7,
            R.string.symptom8,
            R.string.symptom9,
            R.string.symptom10,
            R.string.symptom11,
            R.string.symptom12,
            R.string.symptom13};

    private long mSymptom;

    Symptom() {
        mSymptom = 0;
    }

    Symptom(long symptom) {
        mSymptom = symptom;
    }

    Symptom(Symptom src) {
        mSymptom = src.value();
    }

    long value() {
        return mSymptom;
    }

    /**
     * Indexes outside 0 to 12 (the 13 names) are ignored by setBit and clrBit and read as false by
     * chkBit. For example, setBit(2) on an empty set gives value 4.
     */
    void setBit(int x) {
        if ((x >= 0) && (x < NAME.length))
            mSymptom |= (1 << x);
    }

    void clrBit(int x) {
        if ((x >= 0) && (x < NAME.length))
            mSymptom &= ~(1 << x);
    }

    boolean chkBit(int x) {
        return ((x >= 0) && (x < NAME.length) && (0 != (mSymptom & (1 << x))));
    }

    String getText(Context context) {
        // Names come out in bit order, joined by commas with no spaces, so bits 0 and 2 give the
        // first and third names.
        StringBuilder sb = new StringBuilder();
        for(int i=0; i<NAME.length; i++) {
            if (chkBit(i)) {
                if (sb.length() > 0)
                    sb.append(",");
                sb.append(context.getString(NAME[i]));
            }
        }
        return sb.toString();
    }

    boolean isEmpty() {
        return (mSymptom == 0);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "Symptom";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
