/*
 * Defines database schemas as DbInfo values and opens them through SDbQuery. There is one built-in
 * database with a daily-record table and a per-user sync table, plus a database that a subclass
 * describes through getDbInfo. The callbacks given to SDbQuery create tables, seed data and
 * indexes on first creation, and apply versioned upgrade groups on a version change. The
 * package-level methods convert between SToday objects and string maps for the daily table and
 * track the last synced epoch per user. Each query holds the object's monitor, so calls from
 * different threads do not overlap on mDbSlib, and initDb must run before any of them.
 */
package com.velsadex.slib.platform;

import android.content.Context;
import android.util.Log;

import com.velsadex.slib.db.SDbQuery;
import com.velsadex.slib.db.SOnDbEventHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class SDCBase {
    private static final String TAG = "SDCBase";
    private static final boolean DEBUG = true;
    private static void log(String msg) {
        Log.i(TAG, msg);
    }

    /**
     * Describes one index: its name, the table it belongs to, and the column list passed as csv to
     * createIndex.
     */
    public static class IndexEntry {
        String name;
        String table;
        String csv;
        public IndexEntry(String vName, String vTable, String vCsv) {
            name = vName;
            table = vTable;
            csv = vCsv;
        }
    }
    /**
     * Describes a table or a column addition. csv is the column definition text, and flag defaults
     * to "+"; only "!" makes an upgrade create the table instead of adding a column. When columns
     * and valuesFunc are both set, they seed rows at creation.
     */
    public static class TableEntry {
        String name;
        String csv;
        String flag;
        String columns;
        TableData valuesFunc;

        public TableEntry(String vName, String vCsv) {
            name = vName;
            csv = vCsv;
            flag = "+";
            columns = null;
            valuesFunc = null;
        }

        public TableEntry(String vName, String vCsv, String vFlag) {
            name = vName;
            csv = vCsv;
            flag = vFlag;
            columns = null;
            valuesFunc = null;
        }

        public TableEntry(String vName, String vCsv, String vColumns, TableData vValuesFunc) {
            name = vName;
            csv = vCsv;
            flag = "+";
            columns = vColumns;
            valuesFunc = vValuesFunc;
        }

        public TableEntry(String vName, String vCsv, String vFlag, String vColumns, TableData vValuesFunc) {
            name = vName;
            csv = vCsv;
            flag = vFlag;
            columns = vColumns;
            valuesFunc = vValuesFunc;
        }
    }

    /**
     * Groups a database's name, version, initial schema and upgrade groups. updateTables[i] and
     * updateIndexes[i] apply on upgrade when the old version is at most i + 1, so index 0 serves
     * upgrades from version 1.
     */
    public static class DbInfo {
        String name;
        int ver;
        TableEntry[] tables;
        IndexEntry[] indexes;
        TableEntry[][] updateTables;
        IndexEntry[][] updateIndexes;

        public DbInfo(String vName, int vVer, TableEntry[] vTables, IndexEntry[] vIndexes,
                      TableEntry[][] vUpdateTables, IndexEntry[][] vUpdateIndexes) {
            name = vName;
            ver = vVer;
            tables = vTables;
            indexes = vIndexes;
            updateTables = vUpdateTables;
            updateIndexes = vUpdateIndexes;
        }
    }

    /**
     * Supplies seed data for a table. getDbQuery passes the table name as customParam, and null or
     * empty text means no seeding.
     */
    protected interface TableData {
        String getTableData(String customParam);
    }

    private static final String SLIB_TBL_TODAY = "slib_today";
    private static final String SLIB_TBL_SYNC = "slib_sync";

    /**
     * Version 1 with empty index and upgrade arrays, so onUpgrade has nothing to apply for this
     * database. The column names here must match the keys that makeToday, addRecord and the sync
     * methods read and write.
     */
    private final DbInfo SLIB_DB_INFO = new DbInfo("com.velsadex.slib", 1, new TableEntry[]{
            new TableEntry(SLIB_TBL_TODAY,
                    "id int(11) PRIMARY KEY NOT NULL, depoch int(11) NOT NULL DEFAULT 0, uri_bg varchar(255) NOT NULL, uri_clip varchar(255) NOT NULL, motto text NOT NULL, bg_color int(11) NOT NULL, font_color int(11) NOT NULL, font_size_dp int(8) NOT NULL, mask_color int(11) NOT NULL, like_num int(11) NOT NULL, liked boolean NOT NULL, created_at int(11) NOT NULL,updated_at int(11) NOT NULL"
            ),
            new TableEntry(SLIB_TBL_SYNC,
                    "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, usr_id int(11) NOT NULL, epoch int(11) NOT NULL"
            ),
    }, new IndexEntry[]{
    }, new TableEntry[][]{
    }, new IndexEntry[][]{
    });

    /**
     * Database from the subclass's getDbInfo; stays null when that returns null or when initDb
     * gets a null context.
     */
    protected SDbQuery mDb;
    private SDbQuery mDbSlib;

    /**
     * Opens the built-in database first, then the subclass's one; a null context leaves both
     * fields null.
     */
    protected void initDb(Context context) {
        if (context == null) return;

        mDbSlib = getDbQuery(context, SLIB_DB_INFO);

        final DbInfo dbInfo = getDbInfo();
        if (dbInfo != null)
            mDb = getDbQuery(context, dbInfo);
    }

    private SDbQuery getDbQuery(Context context, final DbInfo dbInfo) {
        // These callbacks fire only on first creation and on a version change. Entries in tables
        // and indexes therefore reach only a new database, and an existing one changes only
        // through the upgrade groups.
        return new SDbQuery(context, dbInfo.name, dbInfo.ver, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                if (dbInfo.tables != null) {
                    for (TableEntry t: dbInfo.tables) {
                        if (t != null) {
                            db.createTable(t.name, t.csv);
                            // Seeding needs a non-empty column list and a data source; initialData
                            // receives the column list and the returned text.
                            if (t.columns != null && !t.columns.isEmpty() && t.valuesFunc != null) {
                                String data = t.valuesFunc.getTableData(t.name);
                                if (data != null && !data.isEmpty())
                                    db.initialData(t.name, t.columns, data);
                            }
                        }
                    }
                }
                if (dbInfo.indexes != null) {
                    for (IndexEntry i: dbInfo.indexes) {
                        if (i != null) {
                            db.createIndex(i.name, i.table, i.csv);
                        }
                    }
                }
            }

            @Override
            public void onUpgrade(SDbQuery db, int fromVer, int toVer) {
                log("onUpgrade " + fromVer + " => " + toVer);

                if (dbInfo.updateTables != null) {
                    log("dbInfo.updateTables " + dbInfo.updateTables.length);
                    for (int i = 0; i < dbInfo.updateTables.length; i ++) {
                        TableEntry[] tables = dbInfo.updateTables[i];
                        if (tables != null) {
                            log("dbInfo.updateTables [" + i + "] " + tables.length);
                            // Groups numbered below the old version are skipped. Example:
                            // upgrading from version 2 with three groups skips index 0 and applies
                            // indexes 1 and 2, in that order.
                            if (fromVer <= i + 1) {
                                log("dbInfo.updateTables IN [" + i + "] " + fromVer);
                                for (TableEntry t: tables) {
                                    if (t != null) {
                                        if (t.flag.equals("!"))
                                            db.createTable(t.name, t.csv);
                                        else
                                            db.addTableColumn(t.name, t.csv);
                                    }
                                }
                            }
                        }
                    }
                }
                if (dbInfo.updateIndexes != null) {
                    for (int i = 0; i < dbInfo.updateIndexes.length; i ++) {
                        IndexEntry[] indexes = dbInfo.updateIndexes[i];
                        if (indexes != null) {
                            if (fromVer <= i + 1) {
                                for (IndexEntry idx: indexes) {
                                    if (idx != null) {
                                        db.createIndex(idx.name, idx.table, idx.csv);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        });
    }

    protected abstract DbInfo getDbInfo();

    /**
     * Makes a value fit a comma-separated line: it drops carriage returns, doubles backslashes,
     * then turns commas into \M and newlines into \N. Backslashes are doubled first so that the
     * escapes added afterwards are not doubled too. Example in raw characters: a,b plus a newline
     * gives a\Mb\N. Null is returned unchanged.
     */
    protected static String encodeVal(String val) {
        if (val != null) {
            val = val.replace("\r", "");
            val = val.replace("\\", "\\\\");
            val = val.replace(",", "\\M");
            val = val.replace("\n", "\\N");
        }
        return val;
    }

    /**
     * Reverses encodeVal. Escaped backslashes are shielded first, paired from the left, so that
     * a backslash before an escape is not read as part of it. Example in raw characters: a\Mb\N
     * gives a,b plus a newline, \\M gives \M and \\\M gives \,.
     */
    protected static String decodeVal(String val) {
        if (val != null) {
            // "\r" never occurs in encoded values, so it stands in for an escaped backslash
            val = val.replace("\\\\", "\r");
            val = val.replace("\\M", ",");
            val = val.replace("\\N", "\n");
            val = val.replace("\r", "\\");
        }
        return val;
    }

    /**
     * Returns an empty string for a null map, a null key or a missing value, so the parseInt calls
     * in makeToday throw on any missing numeric column.
     */
    protected String mapGet(HashMap<String, String> map, String key) {
        String val = "";
        if (map != null && key != null) {
            String valIn = map.get(key);
            if (valIn != null) val = valIn;
        }
        return val;
    }

    /**
     * Returns records whose depoch is at least fromEpoch and below toEpoch, newest first. Only the
     * query holds the lock; the objects are built outside it.
     */
    List<SToday> getTodayList(Context context, int fromEpoch, int toEpoch) {
        List<HashMap<String, String>> list;
        synchronized (this) {
            list = mDbSlib.table(SLIB_TBL_TODAY).where("depoch", ">=", "" + fromEpoch)
                    .where("depoch", "<", "" + toEpoch).orderBy("depoch", "desc").get();
        }
        return makeItemList(context, list);
    }

    /**
     * Rows that makeToday cannot parse are left out, so the list can be shorter than records.
     */
    private List<SToday> makeItemList(Context context, List<HashMap<String, String>> records) {
        List<SToday> list = new ArrayList<>();

        for (int idx = 0; idx < records.size(); idx ++) {
            SToday obj = makeToday(context, records.get(idx));
            if (obj != null)
                list.add(obj);
        }

        return list;
    }

    /**
     * Any failed number parse, including one caused by a missing column, makes the whole row
     * return null. liked is true only for the text "true", ignoring case, which matches how
     * addRecord writes a boolean.
     */
    private SToday makeToday(Context context, HashMap<String, String> map) {
        SToday o;
        try {
            o = new SToday(context);
            o.id = Integer.parseInt(mapGet(map, "id"));
            o.depoch = Integer.parseInt(mapGet(map, "depoch"));
            o.uriBg = mapGet(map, "uri_bg");
            o.uriClip = mapGet(map, "uri_clip");
            o.motto = mapGet(map, "motto");
            o.bgColor = Integer.parseInt(mapGet(map, "bg_color"));
            o.fontColor = Integer.parseInt(mapGet(map, "font_color"));
            o.fontSizeDp = Integer.parseInt(mapGet(map, "font_size_dp"));
            o.maskColor = Integer.parseInt(mapGet(map, "mask_color"));
            o.likeNum = Integer.parseInt(mapGet(map, "like_num"));
            o.liked = Boolean.parseBoolean(mapGet(map, "liked"));
            o.createdAt = Integer.parseInt(mapGet(map, "created_at"));
            o.updatedAt = Integer.parseInt(mapGet(map, "updated_at"));
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
            return null;
        }
        return o;
    }

    /**
     * Looks up the record whose depoch equals date. A null map from first gives empty strings in
     * mapGet, so makeToday's parse fails and null is returned.
     */
    SToday getToday(Context context, int date) {
        HashMap<String, String> map;
        synchronized (this) {
            map = mDbSlib.table(SLIB_TBL_TODAY).where("depoch", "=", "" + date).first();
        }
        return  makeToday(context, map);
    }

    /**
     * Inserts every column, including the object's current id, then writes the id returned by
     * insert back into obj. If that text is not a number, obj.id keeps its old value.
     */
    void addRecord(SToday obj) {
        if (obj == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("id", "" + obj.id);
        map.put("depoch", "" + obj.depoch);
        map.put("uri_bg", obj.uriBg);
        map.put("uri_clip", obj.uriClip);
        map.put("motto", obj.motto);
        map.put("bg_color", "" + obj.bgColor);
        map.put("font_color", "" + obj.fontColor);
        map.put("font_size_dp", "" + obj.fontSizeDp);
        map.put("mask_color", "" + obj.maskColor);
        map.put("like_num", "" + obj.likeNum);
        map.put("liked", "" + obj.liked);
        map.put("created_at", "" + obj.createdAt);
        map.put("updated_at", "" + obj.updatedAt);

        String strId;
        synchronized (this) {
            strId = mDbSlib.table(SLIB_TBL_TODAY).insert(map);
        }
        log("strId " + strId);
        log(strId);
        try {
            obj.id = Integer.parseInt(strId);
        } catch (Exception e) {
            log("Exception:" + e.getMessage());
        }
    }

    /**
     * Writes only like_num and liked, on the row whose id equals obj.id.
     */
    void todayLike(SToday obj) {
        if (obj == null) return;

        HashMap<String, String> map = new HashMap<>();
        map.put("like_num", "" + obj.likeNum);
        map.put("liked", "" + obj.liked);
        synchronized (this) {
            mDbSlib.table(SLIB_TBL_TODAY).where("id", "=", "" + obj.id).update(map);
        }
    }

    /**
     * Returns 0 for a non-positive user id, a missing row or a non-numeric value, so 0 means no
     * recorded sync.
     */
    int syncGetLastEpoch(long userId) {
        if (userId <= 0) return 0;

        String strEpoch;
        synchronized (this) {
            strEpoch = mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + userId).value("epoch");
        }
        if (strEpoch != null) {
            try {
                return Integer.parseInt(strEpoch);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        }
        return 0;
    }

    /**
     * Negative epochs are ignored, and 0 deletes the user's row. A positive epoch inserts a row
     * when syncGetLastEpoch reports none, and otherwise updates the existing row.
     */
    void syncSetLastEpoch(long userId, int lastEpoch) {
        if (userId <= 0 || lastEpoch < 0) return;

        if (lastEpoch <= 0) {
            synchronized (this) {
                mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + userId).delete();
            }
        } else {
            HashMap<String, String> map = new HashMap<>();
            if (syncGetLastEpoch(userId) <= 0) {
                map.put("usr_id", "" + userId);
                map.put("epoch", "" + lastEpoch);
                synchronized (this) {
                    mDbSlib.table(SLIB_TBL_SYNC).insert(map);
                }
            } else {
                map.put("epoch", "" + lastEpoch);
                synchronized (this) {
                    mDbSlib.table(SLIB_TBL_SYNC).where("usr_id", "=", "" + userId).update(map);
                }
            }
        }
    }

    public void clearAll() {

    }

    public void restore(String[] records) {

    }

    public List<String> backup(int start, int count) {
        return null;
    }
}
