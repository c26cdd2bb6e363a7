/*
 * Unit tests for Record's emptiness, its exclusive period begin and end flags and its status bar
 * backgrounds, and for Symptom's bit set and text.
 */
package com.velsadex.moonbook;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Record's emptiness, begin/end and bar rules; Symptom's bits and text. */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    private static Record empty() {
        // A new Record is not empty, so zeroing its quantity is what makes it empty.
        Record r = new Record(100);
        r.quantity = 0;
        return r;
    }

    @Test
    public void recordRules() {
        assertFalse(new Record(100).isEmpty());
        assertTrue(empty().isEmpty());
        Record r = empty();
        r.isMLDay = true;
        assertFalse(r.isEmpty());
        r = empty();
        r.note = "x";
        assertFalse(r.isEmpty());
        r = empty();
        r.symptom.setBit(12);
        assertFalse(r.isEmpty());
        r = empty();
        r.setPeriodEnd(true);
        assertFalse(r.isEmpty());

        // Begin and end exclude each other: setting one clears the other, and clearing end leaves
        // begin. setType(9) clears both and empties the record again.
        r.setPeriodBegin(true);
        assertTrue(r.isPeriodBegin());
        assertFalse(r.isPeriodEnd());
        r.setPeriodEnd(false);
        assertTrue(r.isPeriodBegin());
        r.setPeriodEnd(true);
        assertFalse(r.isPeriodBegin());
        r.setPeriodBegin(false);
        assertTrue(r.isPeriodEnd());
        r.setType(9);
        assertFalse(r.isPeriodBegin() || r.isPeriodEnd());
        assertTrue(r.isEmpty());

        // Bar background for each status from 0 to 8; 0 means no bar.
        int[] bars = {0, R.drawable.xml_bar_period, R.drawable.xml_bar_period, R.drawable.xml_bar_predict, 0,
                R.drawable.xml_bar_danger, R.drawable.xml_bar_eggday, R.drawable.xml_bar_extended, 0};
        for (int s = 0; s < bars.length; s++) {
            r.status = s;
            assertEquals("status " + s, bars[s], r.getBarBg());
        }
    }

    @Test
    public void symptomRules() {
        Context ctx = RuntimeEnvironment.getApplication();
        Symptom s = new Symptom();
        assertEquals("", s.getText(ctx));
        s.setBit(2);
        s.setBit(13);
        // Indexes 13 and -1 are ignored, so only bit 2 is set and the value is 4.
        s.setBit(-1);
        assertEquals(4, s.value());
        s.setBit(12);
        s.setBit(0);
        assertTrue(s.chkBit(12));
        assertFalse(s.chkBit(1));
        assertEquals("Cramps,Back pain,Dizziness", s.getText(ctx));
        s.clrBit(2);
        s.clrBit(13);
        // Bits 0 and 12 remain: 1 | 4096 = 4097.
        assertEquals(1 | 1 << 12, s.value());
        s.clrBit(0);
        s.clrBit(12);
        assertTrue(s.isEmpty());
        // Bits past the 13 names are never reported.
        Symptom high = new Symptom(1L << 13);
        assertFalse(high.chkBit(13));
        assertEquals("", high.getText(ctx));
    }
}
