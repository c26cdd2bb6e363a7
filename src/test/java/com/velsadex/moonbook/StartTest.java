/*
 * Checks the first start: with the guide not yet finished, starting MainActivity starts
 * GuideActivity, while the main screen shows the app name as its tab title.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
    }

    @Test
    public void firstStartOpensGuideOverHome() {
        MainActivity main = TestSupport.startMain(false).get();
        Intent next = shadowOf(main).getNextStartedActivity();
        // Started intents without a component are skipped, so the check finds the first explicit
        // screen launch.
        while (next != null && next.getComponent() == null)
            next = shadowOf(main).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), next.getComponent().getClassName());
        TextView title = main.findViewById(com.velsadex.slib.R.id.slib_act_tab_tv_title);
        assertEquals(main.getString(R.string.app_name), title.getText().toString());
    }
}
