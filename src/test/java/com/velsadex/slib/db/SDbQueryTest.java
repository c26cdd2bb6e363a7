/*
 * Checks that SDbQuery's chained table queries treat values as plain text. Names holding quotes,
 * semicolons and SQL fragments are inserted, matched, updated and deleted as exact strings. A
 * database "q.db" at version 1 creates a single table t in its onCreate handler. The test also
 * covers chained where conditions with ordering, and checks that querying a table that does not
 * exist returns null.
 */
package com.velsadex.slib.db;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SDbQueryTest {
    /**
     * Builds one column-to-value map for insert or comparison; every value, numbers included, is
     * passed as a string.
     */
    private static HashMap<String, String> row(String id, String name, String n) {
        HashMap<String, String> m = new HashMap<>();
        m.put("id", id);
        m.put("name", name);
        m.put("n", n);
        return m;
    }

    @Test
    public void valuesAreBoundAndMatchedLiterally() {
        SDbQuery db = new SDbQuery(RuntimeEnvironment.getApplication(), "q.db", 1, new SOnDbEventHandler() {
            @Override
            public void onCreate(SDbQuery db) {
                db.createTable("t", "id INTEGER PRIMARY KEY, name text NOT NULL, n int(11)");
            }

            @Override
            public void onUpgrade(SDbQuery db, int fromVer, int toVer) {
            }
        });
        String evil = "O'Brien\"; DROP TABLE t; --";
        // insert returns the new row id as a string, "1" for the first row.
        assertEquals("1", db.table("t").insert(row("1", evil, "5")));
        db.table("t").insert(row("2", "x' OR '1'='1", "7"));
        db.table("t").insert(row("3", "c", "9"));

        assertEquals("1", db.table("t").where("name", "=", evil).value("id"));
        // The trailing "--" is compared as part of the value, so no stored name equals it.
        assertNull(db.table("t").where("name", "=", "x' OR '1'='1' --").first());
        // The plain text matches exactly one row, row 2, not every row.
        assertEquals(1, db.table("t").where("name", "=", "x' OR '1'='1").get().size());

        // Worked example: n holds 5, 7 and 9; 5 <= n < 9 keeps rows 1 and 2, and descending order
        // puts n = 7 (id 2) first.
        List<HashMap<String, String>> rows = db.table("t").where("n", ">=", "5").where("n", "<", "9")
                .orderBy("n", "desc").get();
        assertEquals(2, rows.size());
        assertEquals("2", rows.get(0).get("id"));
        assertEquals("1", rows.get(1).get("id"));

        HashMap<String, String> upd = new HashMap<>();
        upd.put("name", "'; DELETE FROM t; --");
        db.table("t").where("id", "=", "3").update(upd);
        assertEquals("'; DELETE FROM t; --", db.table("t").where("id", "=", "3").value("name"));
        db.table("t").where("name", "=", "'; DELETE FROM t; --").delete();
        // Two of the three rows remain, so the delete removed only row 3, whose name was matched
        // as literal text.
        assertEquals(2, db.table("t").get().size());

        // A missing table yields null rather than an empty list.
        assertNull(db.table("missing").get());
    }
}
