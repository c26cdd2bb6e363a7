/*
 * Runs SBackupRestoreTask's backup and restore flows end to end, against a list-backed data
 * controller and a content URI whose written bytes stay in memory. backup() opens the menu, picks
 * the first entry, answers the create-document picker with the URI, reads the code from the prompt
 * and confirms it. restore() picks the second entry, types a code into the dialog, confirms it and
 * answers the open-document picker. With the right code, a restore clears the controller once and
 * refills it with the backed-up records. The tests also cover the code listed as a fourth menu
 * entry, removing it through a prompt, a large backup, and a wrong code leaving the data
 * unchanged.
 */
package com.velsadex.slib.platform;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SBackupRestoreTaskTest {
    /**
     * Keeps records in a list instead of a database: getDbInfo returns null, clearAll counts its
     * calls, restore appends what it receives, and backup returns a slice clamped to the list.
     */
    static class Dc extends SDCBase {
        List<String> rows = new ArrayList<>();
        int clears;
        String[] restored;

        @Override
        protected DbInfo getDbInfo() {
            return null;
        }

        @Override
        public void clearAll() {
            clears++;
            rows.clear();
        }

        @Override
        public void restore(String[] records) {
            restored = records;
            rows.addAll(Arrays.asList(records));
        }

        @Override
        public List<String> backup(int start, int count) {
            // Worked example: with 3 rows, backup(2, 5) returns subList(2, 3), one row, and
            // backup(5, 5) returns subList(3, 3), an empty list.
            return new ArrayList<>(rows.subList(Math.min(start, rows.size()), Math.min(start + count, rows.size())));
        }
    }

    private SettingsActivity mAct;
    private Dc mDc;
    private SBackupRestoreTask mTask;
    private final Uri mUri = Uri.parse("content://docs/b.backup");
    private ByteArrayOutputStream mOut;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mDc = new Dc();
        mTask = new SBackupRestoreTask(mAct, (ViewGroup) mAct.findViewById(android.R.id.content), mDc);
        // Each open for writing makes a fresh buffer and keeps it in mOut, and each open for
        // reading reads the last buffer written, so a restore reads exactly what the backup wrote.
        shadowOf(mAct.getContentResolver()).registerOutputStreamSupplier(mUri, () -> mOut = new ByteArrayOutputStream());
        shadowOf(mAct.getContentResolver()).registerInputStreamSupplier(mUri, () -> new ByteArrayInputStream(mOut.toByteArray()));
    }

    private ListView openMenu() {
        mTask.openBackupDialog();
        TestSupport.idle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(mAct.getString(R.string.slib_backup_and_restore), shadowOf(dlg).getTitle().toString());
        // The menu entries live in the dialog's ListView, found by walking its decor view.
        return (ListView) find(dlg.getWindow().getDecorView(), ListView.class);
    }

    /**
     * Depth-first search that returns the first view of the given class, or null.
     */
    private static View find(View v, Class<?> cls) {
        if (cls.isInstance(v)) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), cls);
                if (f != null) return f;
            }
        return null;
    }

    private String itemText(ListView lv, int i) {
        // Reads an entry's label by asking the adapter for its view; this assumes each entry view
        // is a TextView.
        return ((TextView) lv.getAdapter().getView(i, null, lv)).getText().toString();
    }

    private void answerPicker(String action) {
        ShadowActivity.IntentForResult r = shadowOf(mAct).getNextStartedActivityForResult();
        assertEquals(action, r.intent.getAction());
        // No real picker runs: the task gets RESULT_OK with the test URI under the request code it
        // used.
        mTask.onActivityResult(r.requestCode, Activity.RESULT_OK, new Intent().setData(mUri));
        TestSupport.idle();
    }

    private String[] lines() {
        return new String(mOut.toByteArray(), StandardCharsets.UTF_8).split("\n");
    }

    private String backup() {
        ListView lv = openMenu();
        assertEquals(mAct.getString(R.string.slib_backup), itemText(lv, 0));
        lv.performItemClick(null, 0, 0);
        answerPicker(Intent.ACTION_CREATE_DOCUMENT);
        View decor = mAct.getWindow().getDecorView();
        // The code is read from the prompt's title before answer1 confirms it.
        String code = ((TextView) decor.findViewById(R.id.slib_pmt_tv_title)).getText().toString();
        TestSupport.tap(decor.findViewById(R.id.slib_pmt_stb_answer1));
        return code;
    }

    private void restore(String code) {
        ListView lv = openMenu();
        // Four entries are expected here, one of them the listed code.
        assertEquals(4, lv.getAdapter().getCount());
        lv.performItemClick(null, 1, 0);
        TestSupport.idle();
        AlertDialog dlg = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) find(dlg.getWindow().getDecorView(), EditText.class)).setText(code);
        TestSupport.tap(dlg.getButton(AlertDialog.BUTTON_POSITIVE));
        answerPicker(Intent.ACTION_OPEN_DOCUMENT);
    }

    @Test
    public void backupShowsCodeAndRestoreReadsTheFileBack() throws Exception {
        mDc.rows.addAll(Arrays.asList("1,a", "2,line\nbreak", "3,ü"));
        String code = backup();
        assertEquals(16, code.length());
        String[] lines = lines();
        // "2,line\nbreak" holds a newline, yet the file has three lines, one per record, and the
        // first does not contain "1,a" in plain text.
        assertEquals(3, lines.length);
        assertFalse(lines[0].contains("1,a"));

        // Changing a row before the restore shows that the restore brings back the backed-up
        // value, not the current one.
        mDc.rows.set(0, "changed");
        ListView lv = openMenu();
        assertEquals(code, itemText(lv, 3));
        // Closes the menu that was opened only to read the listed code.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        restore(code);
        assertEquals(1, mDc.clears);
        assertEquals(Arrays.asList("1,a", "2,line\nbreak", "3,ü"), mDc.rows);

        // The listed code clears after a prompt: Cancel keeps it, OK clears it.
        View decor = mAct.getWindow().getDecorView();
        // Each round opens the menu again and taps entry 3, whose prompt shows the code as its
        // description; after the OK round the menu has three entries.
        for (int answer : new int[]{R.id.slib_pmt_stb_answer2, R.id.slib_pmt_stb_answer1}) {
            lv = openMenu();
            assertEquals(4, lv.getAdapter().getCount());
            lv.performItemClick(null, 3, 0);
            TestSupport.idle();
            assertEquals(code, ((TextView) decor.findViewById(R.id.slib_pmt_tv_desc)).getText().toString());
            TestSupport.tap(decor.findViewById(answer));
        }
        assertEquals(3, openMenu().getAdapter().getCount());
    }

    @Test
    public void manyChunksRoundTripAndWrongCodeLeavesTheData() throws Exception {
        List<String> all = new ArrayList<>();
        for (int i = 0; i < 2500; i++)
            all.add(i + ",record number " + i);
        mDc.rows.addAll(all);
        String code = backup();
        assertEquals(2500, lines().length);
        // The 2500 records must produce more than 2048 * 3 = 6144 bytes of output.
        assertTrue(mOut.size() > 2048 * 3);

        restore(code);
        assertEquals(all, mDc.rows);

        // Worked example: the wrong code drops the first character and appends 'B' if that
        // character was 'A', otherwise 'A', so it keeps 16 characters. clears stays 1, so only the
        // first restore cleared the data.
        String wrong = code.substring(1) + (code.charAt(0) == 'A' ? 'B' : 'A');
        restore(wrong);
        assertEquals(1, mDc.clears);
        assertEquals(all, mDc.rows);
    }
}
