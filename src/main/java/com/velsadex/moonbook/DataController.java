/*
 * Keeps a cache of per-day cycle records that mirrors one database table, and derives period,
 * fertile-window and ovulation states from it for display, statistics and daily notifications.
 * loadAll fills mRecordList once, at construction. saveRecord and the checkInPeriod helpers write
 * to the database and the cache together, so the two must stay in step. updateMonthRecords and
 * updateInfoData recompute per-day states for one month from period-begin and period-end markers
 * plus the configured cycle length and duration; they fill mMonthRecords, mInfoList,
 * mOvulationList and mPadInfo, which the getters hand out as live objects. Only the database calls
 * run inside synchronized blocks.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.util.Log;
import android.util.SparseArray;

import com.velsadex.slib.android.SNotification;
import com.velsadex.slib.android.SShare;
import com.velsadex.slib.platform.SDCBase;
import com.velsadex.slib.utils.SDateTime;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;

/**
 * One shared instance holds all state. Days are int day numbers from SDateTime.getDepoch. A value
 * of 0 means today in getRecord and copyRecord, but means "not found" when returned by
 * getPeriodBegin and getPeriodEnd.
 */
public class DataController extends SDCBase {
    private static final String TAG = "DataController";
    private static final boolean DEBUG = false;

    /**
     * The value 14 has two roles: it is the most days an end marker may lie after its begin
     * (getPeriodEnd), and as circle - 14 - 1 it is the predicted ovulation offset within a cycle,
     * which is 13 for circle 28.
     */
    private static final int OVL_DAY_IN_CYCLE = 15 - 1;
    /**
     * With circle 28 the fertile window spans offsets 28 - 19 - 1 = 8 through 28 - 10 - 1 = 17 of
     * a predicted cycle, as used by getStatus and checkForNotification.
     */
    private static final int FIRST_DAY_IN_FER_WINDOW = 19;
    private static final int LAST_DAY_IN_FER_WINDOW = 10;
    /**
     * Number of most recent cycles kept in the statistics history arrays; the averages still use
     * every cycle.
     */
    private static final int MAX_STAT_DATA_SIZE = 5;
    /**
     * Notification window bounds, written as hours * 60 + minutes (570 and 1200) and compared with
     * SDateTime.getClock in checkForNotification.
     */
    private static final int NOTIFY_TIME_CLOCK = 9 * 60 + 30;
    private static final int NOTIFY_TIME_BEFORE = 20 * 60;

    static final int NOTE_MAX_LENGTH = 100;

    // Day statuses returned by getRecordStatus()
    private static final int STATE_EMPTY = 0;
    private static final int STATE_PERIOD_BEGIN = 1;
    private static final int STATE_PERIOD = 2;
    private static final int STATE_PREDICT = 3;
    private static final int STATE_SAFE = 4;
    private static final int STATE_EGG = 5;
    private static final int STATE_PREDICT_EGG = 6;
    /**
     * Marks a past day after the default duration but before offset 14, in a cycle whose end was
     * not marked; see getStatus.
     */
    private static final int STATE_OVER_PREDICT = 7;

    private static final String TBL_RECORDS = "records";
    /**
     * Created lazily by getInstance.
     */
    private static DataController sDataController;

    /**
     * Saved records keyed by day number. SparseArray keeps keys sorted ascending, and
     * getPeriodBegin and getPeriodEnd rely on that order when scanning by index.
     */
    private SparseArray<Record> mRecordList = new SparseArray<>();
    /**
     * Copies of every day of one month with status filled in, rebuilt by updateMonthRecords. Edits
     * to these copies never reach the database.
     */
    private SparseArray<Record> mMonthRecords = new SparseArray<>();
    /**
     * Display runs keyed by day offset from the month start; each Info covers consecutive days of
     * one state and is filled by updateInfoData.
     */
    private SparseArray<IndicatorView.Info> mInfoList = new SparseArray<>();
    /**
     * Ovulation-day markers, keyed like mInfoList.
     */
    private SparseArray<IndicatorView.Info> mOvulationList = new SparseArray<>();
    private IndicatorView.PadInfo mPadInfo = new IndicatorView.PadInfo();
    /**
     * Stays -1 until updateStatData measures at least one complete cycle.
     */
    private float mAvgCircle = -1;
    private float mAvgDuration = -1;
    /**
     * History arrays are filled newest first; the getters return them reversed.
     */
    private int[] mStatDepochArr = new int[MAX_STAT_DATA_SIZE];
    private int mStatDepochSize = 0;
    private float[] mStatCircleArr = new float[MAX_STAT_DATA_SIZE];
    private int mStatCircleSize = 0;
    private float[] mStatDurationArr = new float[MAX_STAT_DATA_SIZE];
    private int mStatDurationSize = 0;

    /**
     * Database name, version 1 and the single records table. Updates and deletes match rows by
     * depoch rather than by id.
     */
    private final DbInfo DB_INFO = new DbInfo(
            "slf.moonbook",
            1,
            new TableEntry[]{
                    new TableEntry(TBL_RECORDS,
                            "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, " +
                                    "depoch int(11) NOT NULL, " +
                                    "type int(8) NOT NULL, " +
                                    "made_love boolean NOT NULL, " +
                                    "quantity int(8) NOT NULL, " +
                                    "symptom BIGINT NOT NULL, " +
                                    "note varchar(220) NULL," +
                                    "created_at int(11) NOT NULL," +
                                    "updated_at int(11) NOT NULL"
                    ),
            },
            new IndexEntry[]{
            },
            new TableEntry[][]{

            },
            new IndexEntry[][]{

            }
    );

    @Override
    protected DbInfo getDbInfo() {
        return DB_INFO;
    }

    /**
     * A null context skips database setup and loading, which leaves an empty record list.
     */
    private DataController(Context context) {
        log("new data controller");
        if (context == null)
            return;
        initDb(context);
        loadAll();
    }

    /**
     * Creates the singleton lazily, without locking. If the instance was built without a database,
     * a later call opens the database here, but loadAll is not repeated, so mRecordList keeps what
     * it held.
     */
    static DataController getInstance(Context context) {
        if (sDataController == null)
            sDataController = new DataController(context);
        if (sDataController.mDb == null) {
            sDataController.initDb(context);
        }
        return sDataController;
    }

    /**
     * Replaces mRecordList with every row, ordered by day. Rows whose depoch does not parse are
     * skipped. Rows that share a depoch merge into one Record, with later rows overwriting earlier
     * fields. A field that fails to parse stops the rest of that row, so the remaining fields keep
     * their earlier or default values. A null query result leaves the cache untouched.
     */
    private void loadAll() {
        List<HashMap<String, String>> list;
        int depoch;
        Record r;
        // Only the query runs under the lock; the cache is filled outside it.
        synchronized (this) {
            list = mDb.table(TBL_RECORDS).orderBy("depoch", "asc").get();
        }
        if (list == null)
            return;
        mRecordList.clear();
        for (int i = 0; i < list.size(); i++) {
            HashMap<String, String> map = list.get(i);
            try {
                depoch = Integer.parseInt(mapGet(map, "depoch"));
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
                continue;
            }
            r = mRecordList.get(depoch);
            if (r == null) {
                r = new Record(depoch);
                mRecordList.put(depoch, r);
            }
            r.depoch = depoch;
            try {
                r.setType(Integer.parseInt(mapGet(map, "type")));
                r.isMLDay = Boolean.parseBoolean(mapGet(map, "made_love"));
                r.quantity = Integer.parseInt(mapGet(map, "quantity"));
                r.symptom = new Symptom(Long.parseLong(mapGet(map, "symptom")));
                r.note = mapGet(map, "note");
                r.createdAt = Integer.parseInt(mapGet(map, "created_at"));
                r.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        log("mRecordList.size() " + mRecordList.size());
        log("list.size() " + list.size());
    }

    /**
     * Returns the cached record itself, not a copy. A day of 0 means today, and a negative day
     * yields null.
     */
    Record getRecord(int d) {
        if (d < 0)
            return null;
        if (d == 0)
            d = SDateTime.getDepoch(0);
        return mRecordList.get(d);
    }

    /**
     * Returns a copy the caller may edit. It prefers the saved record, then the month copy (which
     * carries status), and otherwise returns the given fallback, or a fresh empty Record for d. A
     * day of 0 or less means today. The fallback is returned as is, not copied.
     */
    Record copyRecord(int d, Record copy) {
        Record r;
        if (d <= 0)
            d = SDateTime.getDepoch(0);
        r = mRecordList.get(d);
        if (r == null) {
            r = mMonthRecords.get(d);
            if (r == null) {
                return (copy == null) ? new Record(d) : copy;
            } else {
                return new Record(r);
            }
        } else {
            return new Record(r);
        }
    }

    /**
     * Inserts a row and caches the passed object itself, so later changes the caller makes to it
     * show in lookups even before another save. The note may be null and is passed through
     * unchanged.
     */
    private void addRecord(Record record) {
        if (record == null)
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("depoch", "" + record.depoch);
        map.put("type", "" + record.type);
        map.put("made_love", "" + record.isMLDay);
        map.put("quantity", "" + record.quantity);
        map.put("symptom", "" + record.symptom.value());
        map.put("note", record.note);
        map.put("created_at", "" + record.createdAt);
        map.put("updated_at", "" + record.updatedAt);
        synchronized (this) {
            mDb.table(TBL_RECORDS).insert(map);
        }
        mRecordList.put(record.depoch, record);
    }

    /**
     * Updates every row whose depoch matches, then caches the passed object in place of the old
     * one.
     */
    private void editRecord(Record record) {
        if (record == null)
            return;
        HashMap<String, String> map = new HashMap<>();
        map.put("depoch", "" + record.depoch);
        map.put("type", "" + record.type);
        map.put("made_love", "" + record.isMLDay);
        map.put("quantity", "" + record.quantity);
        map.put("symptom", "" + record.symptom.value());
        map.put("note", record.note);
        map.put("created_at", "" + record.createdAt);
        map.put("updated_at", "" + record.updatedAt);
        synchronized (this) {
            mDb.table(TBL_RECORDS).where("depoch", "=", "" + record.depoch).update(map);
        }
        mRecordList.delete(record.depoch);
        mRecordList.put(record.depoch, record);
    }

    /**
     * Deletes by depoch, so every row for that day is removed.
     */
    private void removeRecord(Record record) {
        if (record == null)
            return;
        synchronized (this) {
            mDb.table(TBL_RECORDS).where("depoch", "=", "" + record.depoch).delete();
        }
        mRecordList.delete(record.depoch);
    }

    /**
     * Empty records are deleted. Otherwise the cache decides between insert and update, so the
     * cache must mirror the table: a day missing from the cache but present in the table would get
     * a second row.
     */
    void saveRecord(Record record) {
        if (record == null)
            return;
        if (record.isEmpty()) {
            log("record.isEmpty() " + record.isEmpty());
            removeRecord(record);
        } else {
            if (mRecordList.get(record.depoch) != null) {
                log("editRecord(record) " + record.depoch);
                editRecord(record);
            } else {
                log("addRecord(record) " + record.depoch);
                addRecord(record);
            }
        }
    }

    /**
     * Recomputes the current month's display data. Each day's state from getRecordStatus is folded
     * to EGG or PERIOD, with isEggDay and isPre remembered. Consecutive days with an equal folded
     * state form one run stored at its start offset, ovulation days get a separate marker, and
     * today fills mPadInfo.
     */
    void updateInfoData(Context context) {
        int today, monthBegin, begin, len, circle, duration, pln, runStart = -1;
        today = SDateTime.getDepoch(0);
        monthBegin = getMonthBegin(today);
        // monthBegin + 31 always lands in the next month, so this difference is the month length;
        // for example, 30 for a 30-day month.
        mPadInfo.maxDays = getMonthBegin(monthBegin + 31) - monthBegin;
        mPadInfo.curDay = today - monthBegin;

        // Cleared first so runs from an earlier month never linger. If no period begin is
        // recorded, both lists stay empty.
        mInfoList.clear();
        mOvulationList.clear();

        int day;
        int statename, prevStatename = -1;
        IndicatorView.Info info = null, infoOvulation = null;
        circle = Configs.getPeriodCircle();
        duration = Configs.getPeriodDuration();
        begin = getPeriodBegin(today);
        if (begin > 0) {
            // Start of the projected cycle that contains today; for example, begin 100, circle 28
            // and today 130 give 128.
            int lastBegin = getTodayBegin(begin, today, circle);
            for (day = 0; day < mPadInfo.maxDays; day++) {
                int d = monthBegin + day;
                boolean isPre = false;
                boolean isEggDay = false;

                statename = getRecordStatus(d);
                // An ovulation day joins the surrounding fertile run but is remembered for its own
                // marker.
                if (statename == STATE_PREDICT_EGG) {
                    isEggDay = true;
                    statename = STATE_EGG;
                }
                // Predicted and actual period days share one run; the run's title follows the last
                // day folded in.
                if (statename == STATE_PREDICT) {
                    statename = STATE_PERIOD;
                    isPre = true;
                }
                if (statename == STATE_PERIOD_BEGIN) {
                    statename = STATE_PERIOD;
                }
                // A state change closes the open run before the switch may open a new one. info is
                // only meaningful while runStart >= 0.
                if (prevStatename != statename && runStart >= 0) {
                    mInfoList.put(runStart, info);
                    runStart = -1;
                }

                switch (statename) {
                    case STATE_EGG:
                        if (runStart < 0) {
                            runStart = day;
                            info = new IndicatorView.Info();
                        }
                        info.length++;
                        info.colorResId = R.color.colorEggDay;
                        info.titleColorResId = R.color.colorEggDay;
                        info.title = context.getString(R.string.st_dzone);

                        if (isEggDay) {
                            infoOvulation = new IndicatorView.Info();
                            infoOvulation.length = -1;
                            infoOvulation.colorResId = R.color.colorEggDayInd;
                            infoOvulation.showDate = true;
                            infoOvulation.textColorResId = R.color.colorIcvText;
                            mOvulationList.put(day, infoOvulation);
                        }

                        break;
                    case STATE_PERIOD:
                        if (runStart < 0) {
                            runStart = day;
                            info = new IndicatorView.Info();
                        }
                        info.length++;
                        info.colorResId = R.color.colorPeriod;
                        info.showDate = true;
                        info.textColorResId = R.color.colorIcvText;
                        info.titleColorResId = R.color.colorPeriod;
                        if (isPre) info.title = context.getString(R.string.st_predict);
                        else info.title = context.getString(R.string.st_period);
                        break;
                    default:
                        if (runStart >= 0) {
                            mInfoList.put(runStart, info);
                            runStart = -1;
                        }
                        break;
                }

                // Only today's offset matches curDay, so here d equals today and begin becomes the
                // start of today's projected cycle.
                if (mPadInfo.curDay == day) {
                    // True while today still lies in the recorded cycle rather than a projected
                    // one.
                    boolean isRealToday = (begin == lastBegin);
                    if (d >= today) begin = lastBegin;
                    // iPln is today's zero-based offset in its cycle; pln is the one-based day
                    // count shown.
                    int iPln = d - begin;
                    pln = iPln + 1;
                    mPadInfo.label1 = getTodayLabel(today, context);

                    switch (statename) {
                        case STATE_PERIOD:
                            mPadInfo.colorResId = R.color.colorPeriod;
                            mPadInfo.textColorResId = R.color.colorIcvText;
                            // Used when today is a predicted period day past the first day of a
                            // projected cycle; it counts iPln days from the projected start, so
                            // projected start 128 and today 131 show 3.
                            if (isPre && iPln > 0 && !isRealToday) {
                                mPadInfo.label2 = context.getString(R.string.st_late);
                                mPadInfo.cont = "" + iPln;
                                mPadInfo.subPrefix = null;
                                mPadInfo.subSuffix = context.getString(R.string.days);
                                mPadInfo.desc = context.getString(R.string.to_record);
                            } else {
                                mPadInfo.label2 = context.getString(R.string.st_period);
                                mPadInfo.cont = "" + pln;
                                mPadInfo.subPrefix = context.getString(R.string.no_x_days_fr);
                                mPadInfo.subSuffix = context.getString(R.string.no_x_days_rr);
                                mPadInfo.desc = getDescPeriodEndsAt(begin, duration, context);
                            }
                            break;
                        case STATE_EGG:
                            mPadInfo.colorResId = (isEggDay ? R.color.colorEggDayInd : R.color.colorEggDay);
                            mPadInfo.textColorResId = R.color.colorIcvText;
                            // Days until the ovulation offset circle - 15. For example, circle 28
                            // and iPln 10 give 3. A result of 0 means today; a negative result
                            // means ovulation has passed, and the count switches to the days left
                            // in the cycle, circle - iPln.
                            len = getNextEggDays(iPln, circle);
                            if (len == 0) {
                                mPadInfo.label2 = context.getString(R.string.to_egg_day);
                                mPadInfo.cont = context.getString(R.string.slib_today);
                                mPadInfo.subSuffix = null;
                            } else if (len < 0) {
                                mPadInfo.label2 = context.getString(R.string.to_period);
                                mPadInfo.cont = "" + (circle - iPln);
                                mPadInfo.subSuffix = context.getString(R.string.days);
                            } else {
                                mPadInfo.label2 = context.getString(R.string.to_egg_day);
                                mPadInfo.cont = "" + len;
                                mPadInfo.subSuffix = context.getString(R.string.days);
                            }
                            mPadInfo.subPrefix = null;
                            mPadInfo.desc = context.getString(isEggDay ? R.string.today_is_egg_day : R.string.now_in_danger_zone);
                            break;
                        default:
                            mPadInfo.colorResId = R.color.colorIcvEmpty;
                            mPadInfo.textColorResId = R.color.colorPrimary;
                            // Same countdown as above; a non-fertile day after ovulation shows the
                            // days to the next cycle instead.
                            len = getNextEggDays(iPln, circle);
                            if (len < 0) {
                                mPadInfo.label2 = context.getString(R.string.to_period);
                                mPadInfo.cont = "" + (circle - iPln);
                            } else {
                                mPadInfo.label2 = context.getString(R.string.to_egg_day);
                                mPadInfo.cont = "" + len;
                            }
                            mPadInfo.subPrefix = null;
                            mPadInfo.subSuffix = context.getString(R.string.days);
                            mPadInfo.desc = context.getString(R.string.now_in_safe_zone);
                            break;
                    }
                }

                prevStatename = statename;
            }
            // Closes a run still open at month end.
            if (runStart >= 0) mInfoList.put(runStart, info);
        }
        // With no runs this month, whether or not a begin exists, the pad is replaced by the
        // click_here prompt, overwriting today's values set above.
        if (mInfoList.size() <= 0) {
            mPadInfo.colorResId = R.color.colorIcvEmpty;
            mPadInfo.textColorResId = R.color.colorPrimary;
            mPadInfo.label1 = "";
            mPadInfo.label2 = "";
            mPadInfo.cont = context.getString(R.string.click_here);
            mPadInfo.subPrefix = null;
            mPadInfo.subSuffix = null;
            mPadInfo.desc = "";
        }
    }

    /**
     * Converts the day number to its start in epoch seconds, then to milliseconds for
     * SimpleDateFormat, using the pattern from resources.
     */
    private String getTodayLabel(int today, Context context) {
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(context.getString(R.string.mmdd_eee_format));
        return dateFormat.format(1000L * SDateTime.getDayBeginEpoch(today));
    }

    /**
     * The end date is the marked end, or begin + duration - 1; for example, begin 128 and duration
     * 5 with no marker give 132.
     */
    private String getDescPeriodEndsAt(int begin, int duration, Context context) {
        int end = getPeriodEnd(begin);
        if (end <= 0) end = begin + duration - 1;
        SimpleDateFormat dateFormat = (SimpleDateFormat) SimpleDateFormat.getInstance();
        dateFormat.applyPattern(context.getString(R.string.slib_md_format));
        return context.getString(R.string.period_ends_at) +
                dateFormat.format(1000L * SDateTime.getDayBeginEpoch(end));
    }

    /**
     * Converts the day number to day-start epoch seconds, then to month-start epoch seconds, then
     * back to the day number of the month's first day.
     */
    private int getMonthBegin(int d) {
        int monthBeginEpoch = SDateTime.getMonthBegin(SDateTime.getDayBeginEpoch(d));
        int monthBegin = SDateTime.getDepoch(monthBeginEpoch);
        log("getMonthBegin " + monthBegin);
        return monthBegin;
    }

    /**
     * These getters return the live objects, which the next update call clears and refills in
     * place.
     */
    IndicatorView.PadInfo getPadInfo() {
        return mPadInfo;
    }

    SparseArray<IndicatorView.Info> getInfoList() {
        return mInfoList;
    }

    SparseArray<IndicatorView.Info> getOvulationList() {
        return mOvulationList;
    }

    SparseArray<Record> getMonthRecords() {
        return mMonthRecords;
    }

    /**
     * Builds one copy per day, from begin up to the first day of the month containing begin + 31,
     * so a month start yields that whole month. Each copy gets its status, and the status is also
     * written to the saved record, which copyRecord later copies.
     */
    void updateMonthRecords(int begin) {
        if (begin <= 0)
            begin = getMonthBegin(SDateTime.getDepoch(0));
        int count, end;
        Record r;
        end = getMonthBegin(begin + 31);
        mMonthRecords.clear();
        for (count = begin; count < end; count++) {
            r = mRecordList.get(count);
            if (r == null) {
                r = new Record(count);
            } else {
                r = new Record(r);
            }
            r.status = getRecordStatus(count);
            if (mRecordList.get(count) != null)
                mRecordList.get(count).status = r.status;
            mMonthRecords.put(count, r);
        }
    }

    /**
     * Derives day d's state from the latest period begin on or before d. Days before today use
     * that recorded cycle directly and are never predicted, so they can only be a period state,
     * OVER_PREDICT or EMPTY, never fertile or STATE_SAFE. From today on, the cycle is projected,
     * and days count as predicted unless d is today inside the recorded cycle's period.
     */
    private int getRecordStatus(int d) {
        int circle, duration, cycleIndex, begin, pperiod, end, ppbegin, today;
        boolean projectedEnd, predicted;

        circle = Configs.getPeriodCircle();
        duration = Configs.getPeriodDuration();
        predicted = false;

        today = SDateTime.getDepoch(0);

        begin = getPeriodBegin(d);

        if (begin <= 0) return STATE_EMPTY;

        // From today on, cycles are projected forward from the cycle that contains today. Example:
        // recorded begin 100, circle 28 and today 160 give ppbegin 156; d 190 then gives
        // cycleIndex 1 and pperiod 184.
        if (d >= today) {
            ppbegin = getTodayBegin(begin, today, circle);
            cycleIndex = (d - ppbegin) / circle;
            // When today's cycle is the recorded one, today can show as an actual period day
            // instead of a predicted one.
            boolean real_today = (begin == ppbegin);
            pperiod = ppbegin + cycleIndex * circle;
            end = getPeriodEnd(pperiod);
            // An end marker after the projected start fixes the duration; for example, start 128
            // with end 132 gives 5. Otherwise the configured duration sets the end.
            if (end > 0) {
                projectedEnd = true;
                duration = end - pperiod + 1;
            } else {
                projectedEnd = false;
                end = pperiod + duration - 1;
            }
            predicted = d != today || !real_today || d > end;
            log("getRecordStatus d=" + d + ", today=" + today + ", begin=" + pperiod + ", end=" + end + ", predicted=" + predicted);
        } else {
            end = getPeriodEnd(begin);
            if (end > 0) {
                projectedEnd = true;
            } else {
                projectedEnd = false;
                end = begin + duration - 1;
            }
            pperiod = begin;
            duration = end - pperiod + 1;
        }

        int status = getStatus(d - pperiod, duration, predicted, projectedEnd);
        log("getStatus status=" + status);
        return status;
    }

    /**
     * Scans keys from highest to lowest for the latest period begin at or before d. It returns 0
     * when there is none or the key found is not positive. For example, with begins at 100 and
     * 128, d 127 gives 100 and d 99 gives 0.
     */
    private int getPeriodBegin(int d) {
        int count, key = 0;
        for (count = mRecordList.size() - 1; count >= 0; count--) {
            key = mRecordList.keyAt(count);
            if (key <= d) {
                if (mRecordList.get(key).isPeriodBegin())
                    break;
            }
        }
        // count < 0 means the scan ran out; key then holds the lowest key, so it must not be
        // returned.
        if (count < 0 || key <= 0)
            return 0;
        else
            return key;
    }

    /**
     * Advances lastBegin by whole cycles to the latest projected start at or before today; the
     * integer division floors because today >= lastBegin at every call here.
     */
    private int getTodayBegin(int lastBegin, int today, int circle) {
        return lastBegin + circle * ((today - lastBegin) / circle);
    }

    /**
     * Finds the first period-end marker after begin by an ascending scan and accepts it only
     * within 14 days: begin 100 with an end at 110 gives 110, and with an end at 115 gives 0.
     * Another begin between them does not stop the scan.
     */
    private int getPeriodEnd(int begin) {
        int count, key = 0;
        for (count = 0; count < mRecordList.size(); count++) {
            key = mRecordList.keyAt(count);
            if (key > begin) {
                if (mRecordList.get(key).isPeriodEnd())
                    break;
            }
        }
        if (count >= mRecordList.size() || key <= 0 || key > begin + OVL_DAY_IN_CYCLE)
            return 0;
        else
            return key;
    }

    /**
     * Maps an offset in a cycle to a state. Inside the period, predicted gives PREDICT, offset 0
     * gives PERIOD_BEGIN and other offsets give PERIOD. Outside it, with circle 28: an
     * unpredicted, unmarked offset from duration to 13 gives OVER_PREDICT; predicted offset 13
     * gives PREDICT_EGG; predicted offsets 8 to 17 give EGG; other predicted offsets below 28 give
     * STATE_SAFE; anything else gives EMPTY. Offset 13 is tested before the wider window so it
     * keeps its own state.
     */
    private int getStatus(int dayInThisPeriod, int duration, boolean predicted, boolean projectedEnd) {
        int circle = Configs.getPeriodCircle();
        if (dayInThisPeriod < 0 || dayInThisPeriod >= duration) {
            if ((!predicted) && (!projectedEnd) && dayInThisPeriod >= duration && dayInThisPeriod < OVL_DAY_IN_CYCLE) {
                return STATE_OVER_PREDICT;
            } else if (predicted && dayInThisPeriod == (circle - OVL_DAY_IN_CYCLE - 1)) {
                return STATE_PREDICT_EGG;
            } else if (predicted && dayInThisPeriod >= (circle - FIRST_DAY_IN_FER_WINDOW - 1) && dayInThisPeriod <= (circle - LAST_DAY_IN_FER_WINDOW - 1)) {
                return STATE_EGG;
            } else {
                if (predicted && dayInThisPeriod < circle)
                    return STATE_SAFE;
                return STATE_EMPTY;
            }
        } else {
            if (predicted)
                return STATE_PREDICT;
            if (dayInThisPeriod == 0)
                return STATE_PERIOD_BEGIN;
            else
                return STATE_PERIOD;
        }
    }

    /**
     * Keeps other records' markers consistent when day d is checked or unchecked as a period
     * begin. Checking clears the begin flag of later records inside d's period span (up to its
     * marked end, or d + duration - 1), plus their end markers lying before d + 14, saving each.
     * Unchecking clears d's own end marker if it lies before d + 14. d's own record is never
     * changed here.
     */
    void checkInPeriodBegin(int d, boolean check) {
        int duration, count, epEnd, key, key2;
        duration = Configs.getPeriodDuration();

        epEnd = getPeriodEnd(d);
        if (check) {
            if (epEnd == 0)
                epEnd = d + duration - 1;
            // Scanning downward keeps the index loop valid when saveRecord drops a record that
            // became empty, because a removal only shifts entries above the current index.
            for (count = mRecordList.size() - 1; count >= 0; count--) {
                key = mRecordList.keyAt(count);
                Record r = mRecordList.get(key);
                if (r == null)
                    continue;
                if (key <= d || key > epEnd)
                    continue;
                if (!r.isPeriodBegin())
                    continue;
                key2 = getPeriodEnd(key);
                if (key2 > 0 && key2 < d + OVL_DAY_IN_CYCLE) {
                    Record endRecord = mRecordList.get(key2);
                    if (endRecord != null) {
                        endRecord.setPeriodEnd(false);
                        saveRecord(endRecord);
                    }
                }
                r.setPeriodBegin(false);
                saveRecord(r);
            }
        } else {
            if (epEnd > 0 && epEnd < d + OVL_DAY_IN_CYCLE) {
                Record r = mRecordList.get(epEnd);
                r.setPeriodEnd(false);
                saveRecord(r);
            }
        }
    }

    /**
     * When day d is checked as a period end, clears and saves the end marker already held by the
     * period that contains d (the latest begin on or before d), even if that marker is d itself.
     * Unchecking does nothing here.
     */
    void checkInPeriodEnd(int d, boolean check) {
        int pBegin, pEnd;
        if (check) {
            pBegin = getPeriodBegin(d);
            if (pBegin > 0) {
                pEnd = getPeriodEnd(pBegin);
                if (pEnd > 0) {
                    // pEnd came from a key of mRecordList, so the record exists.
                    Record r = mRecordList.get(pEnd);
                    r.setPeriodEnd(false);
                    saveRecord(r);
                }
            }
        }
    }

    /**
     * Walks period begins backwards from the latest one on or before today. Each step pairs a
     * begin with the next later begin: the gap is a cycle length, and begin to its marked end (or
     * begin + duration - 1) is a period length. The cycle containing today is not measured. For
     * example, begins at 100, 128 and 157 with today 160 give cycles of 29 then 28, and an average
     * of 28.5.
     */
    void updateStatData() {
        mStatDepochSize = 0;
        mStatCircleSize = 0;
        mStatDurationSize = 0;

        // When records exist but there are fewer than two begins, count stays 0 below and the
        // averages keep their earlier values.
        if (mRecordList.size() <= 0) {
            mAvgCircle = -1;
            mAvgDuration = -1;
            return;
        }

        int duration, circle, currentEnd, begin, lastBegin = 0, periodLength;
        duration = Configs.getPeriodDuration();
        lastBegin = getPeriodBegin(SDateTime.getDepoch(0));
        if (lastBegin > 0)
            begin = getPeriodBegin(lastBegin - 1);
        else {
            begin = 0;
            lastBegin = 0;
        }
        float sumCircle = 0.0f, sumDuration = 0.0f;
        int count = 0;
        while (begin > 0) {
            currentEnd = getPeriodEnd(begin);
            if (currentEnd <= 0) currentEnd = begin + duration - 1;
            circle = lastBegin - begin;
            periodLength = currentEnd - begin + 1;
            // The histories keep only the newest five entries, while the sums include every cycle.
            if (mStatDepochSize < MAX_STAT_DATA_SIZE) {
                mStatDepochArr[mStatDepochSize] = begin;
                mStatDepochSize++;
            }
            if (mStatCircleSize < MAX_STAT_DATA_SIZE) {
                mStatCircleArr[mStatCircleSize] = circle;
                mStatCircleSize++;
            }
            if (mStatDurationSize < MAX_STAT_DATA_SIZE) {
                mStatDurationArr[mStatDurationSize] = periodLength;
                mStatDurationSize++;
            }
            lastBegin = begin;
            sumCircle += circle;
            sumDuration += periodLength;
            count++;
            begin = getPeriodBegin(lastBegin - 1);
            log("begin " + begin);
        }

        if (count > 0) {
            mAvgCircle = sumCircle / count;
            mAvgDuration = sumDuration / count;
        }
    }

    float getAvgCircle() {
        return mAvgCircle;
    }

    float getAvgDuration() {
        return mAvgDuration;
    }

    /**
     * Returns the history oldest first by reversing the newest-first storage; stored 128, 100
     * comes back as 100, 128.
     */
    int[] getDepochStat() {
        int count;
        int[] ret = new int[mStatDepochSize];
        for (count = 0; count < mStatDepochSize; count++) {
            ret[count] = mStatDepochArr[mStatDepochSize - count - 1];
        }
        return ret;
    }

    float[] getCircleStat() {
        int count;
        float[] ret = new float[mStatCircleSize];
        for (count = 0; count < mStatCircleSize; count++) {
            ret[count] = mStatCircleArr[mStatCircleSize - count - 1];
        }
        return ret;
    }

    float[] getDurationStat() {
        int count;
        float[] ret = new float[mStatDurationSize];
        for (count = 0; count < mStatDurationSize; count++) {
            ret[count] = mStatDurationArr[mStatDurationSize - count - 1];
        }
        return ret;
    }

    /**
     * Sends at most one notification per day, and only inside the clock window. From the projected
     * cycle containing today it picks one of three: a new projected cycle start (not the recorded
     * begin itself), the fertile-window start at ppbegin + circle - 20, or ovulation at ppbegin +
     * circle - 15. For example, ppbegin 156 and circle 28 give 164 and 169. The date is stored
     * only when something is sent, so later calls on the same day check again.
     */
    static void checkForNotification(Context context) {
        int last = Configs.getLastNotifyDate();
        Log.i(DataController.TAG, "checkForNotification last:" + last);
        int today = SDateTime.getDepoch(0);
        Log.i(DataController.TAG, "checkForNotification today:" + today);
        if (today <= last)
            return;
        int curClock = SDateTime.getClock(SDateTime.getEpochTime());
        Log.i(DataController.TAG, "checkForNotification clock:" + curClock);
        if (curClock < NOTIFY_TIME_CLOCK || curClock > NOTIFY_TIME_BEFORE)
            return;

        int id = 0;
        int circle = Configs.getPeriodCircle();
        // Builds the shared instance if needed, which loads all records.
        DataController controller = DataController.getInstance(context);
        int begin = controller.getPeriodBegin(today);
        Log.i(DataController.TAG, "checkForNotification begin:" + begin);
        if (begin <= 0)
            return;

        int ppbegin = controller.getTodayBegin(begin, today, circle);
        Log.i(DataController.TAG, "checkForNotification todayBegin:" + ppbegin);
        if ((today == ppbegin) && (begin != ppbegin)) {
            id = R.string.period_notify_content;
        } else if (today == (ppbegin + circle - FIRST_DAY_IN_FER_WINDOW - 1)) {
            id = R.string.fertility_window_content;
        } else if (today == (ppbegin + circle - OVL_DAY_IN_CYCLE - 1)) {
            id = R.string.ovulation_content;
        }
        Log.i(DataController.TAG, "checkForNotification resId:" + id);
        if (id != 0) {
            SNotification notify = new SNotification(context,
                    R.drawable.ic_notification, R.mipmap.ic_launcher_round, true, true);
            notify.send(context.getString(R.string.app_name),
                    context.getString(id), MainActivity.class);
            Configs.setLastNotifyDate(today);
        }
    }

    static void share(Context context) {
        SShare share = new SShare(context);
        // The share_title string is used as both the title and the text.
        share.share(context.getString(R.string.share_title),
                context.getString(R.string.share_title));
    }

    // Days from the given day in the cycle until the predicted ovulation day
    private int getNextEggDays(int dayInPeriod, int circle) {
        // For example, circle 30 and day 5 give 10; the result turns negative once the ovulation
        // day has passed.
        return circle - OVL_DAY_IN_CYCLE - 1 - dayInPeriod;
    }

    private static void log(String s) {
        // Messages are dropped unless DEBUG is true.
        if (DEBUG)
            Log.i(TAG, s);
    }
}
