/*
 * Opens SPromptWindow over SettingsActivity with a title, a text and two button labels, then
 * checks the views shown and the answer ids passed to SOnWindowClosed. Answers pile up in mAnswers
 * across the opens of one test. A view lookup that returns null shows that the window has been
 * removed.
 */
package com.velsadex.slib.widget;

import android.view.View;
import android.widget.TextView;

import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class SPromptWindowTest {
    private SettingsActivity mAct;
    private final List<Integer> mAnswers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * The left label gets the highlighted style and the right one the dimmed style.
     */
    private SPromptWindow open(String l, String r) {
        SPromptWindow pw = new SPromptWindow(mAct);
        pw.setupButtons(l, SPromptWindow.BUTTON_HIGHLIGHT, r, SPromptWindow.BUTTON_DIMMED);
        pw.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int id) {
                mAnswers.add(id);
            }
        });
        pw.open(SPromptWindow.TYPE_SIMPLE, "Title", "Some text");
        return pw;
    }

    private View find(int id) {
        // Searches the activity's decor view, where the window's views appear while it is open.
        return mAct.getWindow().getDecorView().findViewById(id);
    }

    private String text(int id) {
        return ((TextView) find(id)).getText().toString();
    }

    @Test
    public void opensWithTitleTextTwoButtonsAndReportsTheAnswer() {
        open("Yes", "No");
        assertEquals("Title", text(R.id.slib_pmt_tv_title));
        assertEquals("Some text", text(R.id.slib_pmt_tv_desc));
        assertEquals("Yes", text(R.id.slib_pmt_stb_answer1));
        assertEquals("No", text(R.id.slib_pmt_stb_answer2));
        assertEquals(View.VISIBLE, find(R.id.slib_pmt_stb_answer2).getVisibility());
        // Tapping the second button reports ANSWER_BUTTON2 and removes the window.
        TestSupport.tap(find(R.id.slib_pmt_stb_answer2));
        assertEquals(Arrays.asList(SPromptWindow.ANSWER_BUTTON2), mAnswers);
        assertNull(find(R.id.slib_pmt_tv_title));
    }

    @Test
    public void buttonsArePackedFromTheFirstSlot() {
        // An empty first label moves the second one into slot 1 and hides slot 2 along with its
        // layout.
        open("", "No");
        assertEquals("No", text(R.id.slib_pmt_stb_answer1));
        assertEquals(View.GONE, find(R.id.slib_pmt_stb_answer2).getVisibility());
        assertEquals(View.GONE, find(R.id.slib_pmt_lay_answer2).getVisibility());
        // While a button is shown, a tap on the background reports nothing and the window stays
        // open.
        TestSupport.tap(find(R.id.slib_lay_prompt_window));
        assertEquals(0, mAnswers.size());
        TestSupport.tap(find(R.id.slib_pmt_stb_answer1));
        assertEquals(Arrays.asList(SPromptWindow.ANSWER_BUTTON1), mAnswers);

        // An empty and a null label leave no buttons. A background tap then closes the window with
        // ANSWER_NONE, added after the earlier answer.
        open("", null);
        assertEquals(View.GONE, find(R.id.slib_pmt_stb_answer1).getVisibility());
        assertEquals(View.GONE, find(R.id.slib_pmt_stb_answer2).getVisibility());
        TestSupport.tap(find(R.id.slib_lay_prompt_window));
        assertEquals(Arrays.asList(SPromptWindow.ANSWER_BUTTON1, SPromptWindow.ANSWER_NONE), mAnswers);
        assertNull(find(R.id.slib_lay_prompt_window));
    }
}
