/*
 * Tests SDCBase's own storage through a subclass that opens the database in its constructor. The
 * tests cover today items stored and read by day number, listed over a range and updated by a
 * like; the per-user last sync epoch; and the value encoding that keeps commas and newlines out of
 * stored text. setUp resets the shared app controller and builds a new subclass before each test.
 */
package com.velsadex.slib.platform;

import com.velsadex.moonbook.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SDCBaseTest {
    /**
     * Opens the database with the application context as soon as it is built; getDbInfo returns
     * null.
     */
    static class Dc extends SDCBase {
        Dc() {
            initDb(RuntimeEnvironment.getApplication());
        }

        @Override
        protected DbInfo getDbInfo() {
            return null;
        }
    }

    private Dc mDc;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mDc = new Dc();
    }

    private static SToday today(int depoch, String motto) {
        SToday t = new SToday(RuntimeEnvironment.getApplication());
        t.id = depoch * 10;
        t.depoch = depoch;
        t.motto = motto;
        t.uriBg = "file:///bg/" + depoch + ".png";
        t.bgColor = 0xFF102030;
        t.likeNum = 3;
        return t;
    }

    @Test
    public void todayItemsAreStoredListedByRangeAndLiked() {
        // A motto holding a comma and quotes must come back unchanged.
        mDc.addRecord(today(100, "first, 'quoted'"));
        mDc.addRecord(today(101, "second"));
        mDc.addRecord(today(103, "fourth"));

        SToday got = mDc.getToday(RuntimeEnvironment.getApplication(), 100);
        assertEquals(1000, got.id);
        assertEquals("first, 'quoted'", got.motto);
        assertEquals("file:///bg/100.png", got.uriBg);
        assertEquals(0xFF102030, got.bgColor);
        // Day 102 was never added, so null is returned.
        assertNull(mDc.getToday(RuntimeEnvironment.getApplication(), 102));

        // Worked example: over 100..103 two items come back, 101 before 100; 103 was added but is
        // absent, so the upper bound is not included.
        List<SToday> list = mDc.getTodayList(RuntimeEnvironment.getApplication(), 100, 103);
        assertEquals(2, list.size());
        assertEquals(101, list.get(0).depoch);
        assertEquals(100, list.get(1).depoch);

        got.likeNum = 4;
        got.liked = true;
        // todayLike writes only likeNum and liked: the changed motto is not saved, and day 101
        // keeps its likeNum of 3.
        got.motto = "not written";
        mDc.todayLike(got);
        SToday after = mDc.getToday(RuntimeEnvironment.getApplication(), 100);
        assertEquals(4, after.likeNum);
        assertTrue(after.liked);
        assertEquals("first, 'quoted'", after.motto);
        assertEquals(3, mDc.getToday(RuntimeEnvironment.getApplication(), 101).likeNum);
    }

    @Test
    public void syncEpochIsInsertedUpdatedDeletedPerUser() {
        // A user with no stored epoch reads as 0.
        assertEquals(0, mDc.syncGetLastEpoch(5));
        mDc.syncSetLastEpoch(5, 1000);
        mDc.syncSetLastEpoch(6, 2000);
        assertEquals(1000, mDc.syncGetLastEpoch(5));
        mDc.syncSetLastEpoch(5, 1500);
        assertEquals(1500, mDc.syncGetLastEpoch(5));
        // -1 leaves 1500 in place, 0 resets the value to 0 for user 5 only, and 700 can then be
        // set again.
        mDc.syncSetLastEpoch(5, -1);
        assertEquals(1500, mDc.syncGetLastEpoch(5));
        mDc.syncSetLastEpoch(5, 0);
        assertEquals(0, mDc.syncGetLastEpoch(5));
        assertEquals(2000, mDc.syncGetLastEpoch(6));
        mDc.syncSetLastEpoch(5, 700);
        assertEquals(700, mDc.syncGetLastEpoch(5));
    }

    @Test
    public void encodedValuesKeepNoSeparatorAndDecodeBack() {
        // Values mix the separators with backslash sequences that look like the encoded forms,
        // including a trailing backslash.
        String[] vals = {"a,b\nc", "back\\slash", "lit\\M and \\N", "\\\\M", "tail\\"};
        for (String v : vals) {
            String e = SDCBase.encodeVal(v);
            assertTrue(e, e.indexOf(',') < 0 && e.indexOf('\n') < 0);
            assertEquals(v, SDCBase.decodeVal(e));
        }
        // Worked example: "a,b\r\n" encodes the comma as \M and \r\n as a single \N, so the
        // carriage return does not survive.
        assertEquals("a\\Mb\\N", SDCBase.encodeVal("a,b\r\n"));
        assertNull(SDCBase.decodeVal(null));
    }

    @Test
    public void decodeValKeepsBackslashBeforeCommaOrNewline() {
        // A backslash before a comma or a newline must survive a round trip.
        assertEquals("a\\,b", SDCBase.decodeVal(SDCBase.encodeVal("a\\,b")));
        assertEquals("a\\\nb", SDCBase.decodeVal(SDCBase.encodeVal("a\\\nb")));
    }
}
