/*
 * Exercises SCopyPicsTaskBase's switcher flow, with a subclass whose copyNext and removeNext
 * return null. Each switcher tap shows a prompt in the activity's decor. Accepting starts the copy
 * or remove work behind a waiting window, which the test polls until it closes, while the handler
 * records each reported switch state. Switching off reports false and asks to start removing.
 * Switching on first shows the copy prompt, where declining changes nothing, and accepting reports
 * true before asking to start the copy.
 */
package com.velsadex.slib.platform;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.R;
import com.velsadex.slib.widget.SImageSwitcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SCopyPicsTaskBaseTest {
    private SettingsActivity mAct;
    private ViewGroup mRoot;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mRoot = mAct.findViewById(android.R.id.content);
    }

    private View decor(int id) {
        return mAct.getWindow().getDecorView().findViewById(id);
    }

    private String promptTitle() {
        return ((TextView) decor(R.id.slib_pmt_tv_title)).getText().toString();
    }

    /**
     * Depth-first check for any TextView under v whose text equals the given text.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return true;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Runs 2 s of looper time, then polls every 10 ms of real time until 5 s after entry, giving
     * any other thread time to finish and post the close; the test fails if the text still shows.
     */
    private void waitWindowClosed(String wait) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        while (shows(mRoot, wait) && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        assertFalse(shows(mRoot, wait));
    }

    @Test
    public void switcherAsksThenCopiesOrRemovesBehindWaitingWindow() throws Exception {
        final List<Boolean> changes = new ArrayList<>();
        SCopyPicsTaskBase task = new SCopyPicsTaskBase(mAct, mRoot) {
            @Override
            protected String copyNext(String callback) {
                return null;
            }

            @Override
            protected String removeNext() {
                return null;
            }
        };
        SImageSwitcher sw = new SImageSwitcher(mAct);
        task.setupSwitcher(sw, new SCopyPicsTaskBase.SwitcherEventHandler() {
            @Override
            public void onSwitchChanged(boolean checked) {
                changes.add(checked);
            }
        });
        String wait = mAct.getString(R.string.slib_plase_wait);

        // Switching off reports it, then removing (before any copy) closes its waiting window.
        sw.setToSideB();
        TestSupport.tap(sw);
        assertEquals(Arrays.asList(false), changes);
        assertEquals(mAct.getString(R.string.slib_ask_start_remove_pic), promptTitle());
        TestSupport.tap(decor(R.id.slib_pmt_stb_answer1));
        // The waiting window appears at once after accepting.
        assertTrue(shows(mRoot, wait));
        waitWindowClosed(wait);
        // Clears the recorded states so the later assertion sees only the true from switching on.
        changes.clear();

        TestSupport.tap(sw);
        assertEquals(mAct.getString(R.string.slib_copy_pic), promptTitle());
        // Declining (answer2) reports nothing, leaves the switcher on side A, and removes the
        // prompt from the decor.
        TestSupport.tap(decor(R.id.slib_pmt_stb_answer2));
        assertTrue(changes.isEmpty());
        assertTrue(sw.isOnSideA());
        assertEquals(null, decor(R.id.slib_pmt_tv_title));

        TestSupport.tap(sw);
        // Accepting reports true first; a second prompt then asks to start the copy.
        TestSupport.tap(decor(R.id.slib_pmt_stb_answer1));
        assertEquals(Arrays.asList(true), changes);
        assertTrue(sw.isOnSideA());
        assertEquals(mAct.getString(R.string.slib_ask_start_copy_pic), promptTitle());
        TestSupport.tap(decor(R.id.slib_pmt_stb_answer1));
        assertTrue(shows(mRoot, wait));
        waitWindowClosed(wait);
        // Lets the task release what it holds once the copy window has closed.
        task.onDestroy();
    }
}
