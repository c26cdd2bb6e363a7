package com.velsadex.slib.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * Times as epoch seconds (int) and days as depochs: the local calendar date counted in days
 * from 1970-01-01, so getDepoch(getDayBeginEpoch(d)) == d in every time zone.
 */
public class SDateTime {
    private static final long DAY_MS = 24L * 60 * 60 * 1000;

    public static int getEpochTime() {
        return (int) (System.currentTimeMillis() / 1000);
    }

    /**
     * The local day that holds epoch; 0 means now, so getDepoch(0) is today.
     */
    public static int getDepoch(int epoch) {
        long ms = (epoch == 0) ? System.currentTimeMillis() : epoch * 1000L;
        long local = ms + TimeZone.getDefault().getOffset(ms);
        return (int) Math.floor(local / (double) DAY_MS);
    }

    /**
     * Epoch seconds of local 00:00 of that day (or the first existing time of it when a DST
     * change skips midnight).
     */
    public static int getDayBeginEpoch(int depoch) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        utc.setTimeInMillis(depoch * DAY_MS);
        Calendar c = Calendar.getInstance();
        c.clear();
        c.set(utc.get(Calendar.YEAR), utc.get(Calendar.MONTH), utc.get(Calendar.DAY_OF_MONTH));
        return (int) (c.getTimeInMillis() / 1000);
    }

    /**
     * Epoch seconds of local 00:00 of the first day of the month that holds epoch.
     */
    public static int getMonthBegin(int epoch) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epoch * 1000L);
        Calendar m = Calendar.getInstance();
        m.clear();
        m.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), 1);
        return (int) (m.getTimeInMillis() / 1000);
    }

    /**
     * Minutes since local midnight, e.g. 570 at 09:30.
     */
    public static int getClock(int epoch) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(epoch * 1000L);
        return c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
    }
}
