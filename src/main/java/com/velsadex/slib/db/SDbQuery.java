package com.velsadex.slib.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One SQLite database with a chained query builder:
 * table(name).where(col, op, val).orderBy(col, dir) then get/first/value/insert/update/delete.
 * Table, column, operator and direction strings come from code constants; every value is bound.
 * The builder state is shared, so callers build each chain under one lock.
 */
public class SDbQuery {
    private static final String TAG = "SDbQuery";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    private final SQLiteOpenHelper mHelper;
    /** The database handed to the open helper's callbacks while they run. */
    private SQLiteDatabase mSchemaDb;

    private String mTable;
    private final StringBuilder mWhere = new StringBuilder();
    private final List<String> mArgs = new ArrayList<>();
    private String mOrderBy;

    public SDbQuery(Context context, String dbName, int version, final SOnDbEventHandler handler) {
        mHelper = new SQLiteOpenHelper(context, dbName, null, version) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                mSchemaDb = db;
                try {
                    handler.onCreate(SDbQuery.this);
                } finally {
                    mSchemaDb = null;
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                mSchemaDb = db;
                try {
                    handler.onUpgrade(SDbQuery.this, oldVersion, newVersion);
                } finally {
                    mSchemaDb = null;
                }
            }
        };
    }

    private SQLiteDatabase db() {
        return (mSchemaDb != null) ? mSchemaDb : mHelper.getWritableDatabase();
    }

    public void createTable(String table, String columnsCsv) {
        db().execSQL("CREATE TABLE IF NOT EXISTS " + table + " (" + columnsCsv + ")");
    }

    public void createIndex(String index, String table, String columnsCsv) {
        db().execSQL("CREATE INDEX IF NOT EXISTS " + index + " ON " + table + " (" + columnsCsv + ")");
    }

    /**
     * SQLite adds one column per ALTER TABLE, so the csv is split at commas outside brackets,
     * e.g. "a int(8) NOT NULL DEFAULT 0, b decimal(10,2)" gives two statements.
     */
    public void addTableColumn(String table, String columnsCsv) {
        int depth = 0;
        int start = 0;
        for (int i = 0; i <= columnsCsv.length(); i++) {
            char ch = (i < columnsCsv.length()) ? columnsCsv.charAt(i) : ',';
            if (ch == '(') depth++;
            else if (ch == ')') depth--;
            else if (ch == ',' && depth == 0) {
                String column = columnsCsv.substring(start, i).trim();
                if (!column.isEmpty())
                    db().execSQL("ALTER TABLE " + table + " ADD COLUMN " + column);
                start = i + 1;
            }
        }
    }

    /**
     * Seed rows: one row per line, values separated by "," in the order of columns. Inside a
     * value "\M" stands for a comma, "\N" for a newline and "\\" for a backslash, as
     * SDCBase.encodeVal writes them.
     */
    public void initialData(String table, String columns, String data) {
        String[] cols = columns.split(",");
        for (String row : data.split("\n")) {
            if (row.trim().isEmpty()) continue;
            String[] vals = row.split(",", -1);
            ContentValues cv = new ContentValues();
            for (int i = 0; i < cols.length && i < vals.length; i++) {
                cv.put(cols[i].trim(), decodeVal(vals[i]));
            }
            db().insert(table, null, cv);
        }
    }

    private static String decodeVal(String val) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < val.length(); i++) {
            char ch = val.charAt(i);
            if (ch == '\\' && i + 1 < val.length()) {
                char next = val.charAt(++i);
                sb.append(next == 'M' ? ',' : next == 'N' ? '\n' : next);
            } else {
                sb.append(ch);
            }
        }
        return sb.toString();
    }

    /** Starts a new query on table. */
    public SDbQuery table(String table) {
        mTable = table;
        mWhere.setLength(0);
        mArgs.clear();
        mOrderBy = null;
        return this;
    }

    /** ANDed with earlier conditions; op is an SQL operator such as "=", ">=" or "<". */
    public SDbQuery where(String column, String op, String value) {
        if (mWhere.length() > 0) mWhere.append(" AND ");
        mWhere.append(column).append(' ').append(op).append(" ?");
        mArgs.add(value);
        return this;
    }

    /** direction is "asc" or "desc"; later calls add further sort keys. */
    public SDbQuery orderBy(String column, String direction) {
        mOrderBy = (mOrderBy == null ? "" : mOrderBy + ", ") + column + " " + direction;
        return this;
    }

    private String whereClause() {
        return (mWhere.length() > 0) ? mWhere.toString() : null;
    }

    private String[] whereArgs() {
        return mArgs.toArray(new String[0]);
    }

    private List<HashMap<String, String>> query(String limit) {
        try {
            Cursor c = db().query(mTable, null, whereClause(), whereArgs(), null, null, mOrderBy, limit);
            try {
                List<HashMap<String, String>> list = new ArrayList<>();
                while (c.moveToNext()) {
                    HashMap<String, String> row = new HashMap<>();
                    for (int i = 0; i < c.getColumnCount(); i++) {
                        row.put(c.getColumnName(i), c.getString(i));
                    }
                    list.add(row);
                }
                return list;
            } finally {
                c.close();
            }
        } catch (Exception e) {
            log("query: " + e.getMessage());
            return null;
        }
    }

    /** Every matching row as column name to text value; null when the query fails. */
    public List<HashMap<String, String>> get() {
        return query(null);
    }

    /** The first matching row, or null. */
    public HashMap<String, String> first() {
        List<HashMap<String, String>> list = query("1");
        return (list == null || list.isEmpty()) ? null : list.get(0);
    }

    /** column of the first matching row, or null. */
    public String value(String column) {
        HashMap<String, String> row = first();
        return (row == null) ? null : row.get(column);
    }

    private static ContentValues toContentValues(Map<String, String> values) {
        ContentValues cv = new ContentValues();
        for (Map.Entry<String, String> e : values.entrySet()) {
            cv.put(e.getKey(), e.getValue());
        }
        return cv;
    }

    /**
     * Returns the id of the new row: the given "id" value when the caller sets it (a table whose
     * id is not an INTEGER PRIMARY KEY has its own rowid), else the rowid. Null on failure.
     */
    public String insert(HashMap<String, String> values) {
        long rowId = db().insert(mTable, null, toContentValues(values));
        if (rowId == -1) return null;
        String id = values.get("id");
        return (id != null) ? id : Long.toString(rowId);
    }

    public void update(HashMap<String, String> values) {
        db().update(mTable, toContentValues(values), whereClause(), whereArgs());
    }

    public void delete() {
        db().delete(mTable, whereClause(), whereArgs());
    }
}
