/*
 * Drives SettingsActivity under Robolectric. open() reaches the screen from MainActivity's Me tab
 * and then builds the started intent into its own activity; each tap is followed by running the
 * main looper. The first test checks what each entry starts (share chooser, store page, FAQ page,
 * terms of use, back) and checks that the FAQ badge clears after a visit. The second test turns
 * password protection on, sees the screen lock after a stop and restart, unlocks it, then turns
 * protection off again. password() and enter() act for the user on the library's password screen
 * and pass its result back to the host by hand.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.activity.SBrowserActivity;
import com.velsadex.slib.activity.SPasswordActivity;
import com.velsadex.slib.activity.STermsOfUseActivity;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SImageSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen and the password protection. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Request code that the locked screen is expected to start its password check with; password()
     * asserts it against the started request.
     */
    private static final int LOCK_CHECK = 0x7103;
    /**
     * Default locale before the test, restored in tearDown because setUp forces Locale.US.
     */
    private Locale mLocale;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mLocale = Locale.getDefault();
        // Pins the JVM default locale so results do not depend on the machine running the tests.
        Locale.setDefault(Locale.US);
        // Screens left started by earlier tests would keep the app "in the foreground".
        Field f = SActivityBase.class.getDeclaredField("sStartedCount");
        f.setAccessible(true);
        // The counter is private and static in SActivityBase, so it is zeroed by reflection.
        f.set(null, 0);
    }

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void settingsScreenEntries() {
        ActivityController<SettingsActivity> c = open();
        SettingsActivity s = c.get();
        assertEquals("V1.9.39", ((TextView) s.findViewById(R.id.tv_set_ver)).getText().toString());

        TestSupport.tap(s.findViewById(R.id.lay_set_share));
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(s).getNextStartedActivity().getAction());

        TestSupport.tap(s.findViewById(R.id.lay_set_score));
        Intent store = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.velsadex.moonbook", store.getDataString());
        // Tapping the score entry records already_scored in the library's slib_configs
        // preferences.
        assertTrue(s.getSharedPreferences("slib_configs", Context.MODE_PRIVATE).getBoolean("already_scored", false));

        TextView faq = s.findViewById(R.id.rdtv_set_faq);
        // The FAQ row's right drawable starts fully opaque (alpha 255) and is 0 once the FAQ page
        // has been opened and the settings screen resumed.
        assertEquals(255, faq.getCompoundDrawables()[2].getAlpha());
        TestSupport.tap(s.findViewById(R.id.lay_set_faq));
        Intent page = ParamsSyncTest.next(s, SBrowserActivity.class);
        // The started browser intent is built into its own activity to check which page it loads.
        SBrowserActivity browser = Robolectric.buildActivity(SBrowserActivity.class, page).setup().get();
        WebView wv = browser.findViewById(com.velsadex.slib.R.id.slib_act_browser_wv_page);
        assertEquals("file:///android_asset/web/faq.html", shadowOf(wv).getLastLoadedUrl());
        c.pause().resume();
        assertEquals(0, faq.getCompoundDrawables()[2].getAlpha());

        TestSupport.tap(s.findViewById(R.id.lay_set_terms_of_use));
        ParamsSyncTest.next(s, STermsOfUseActivity.class);
        // The back button finishes the settings screen.
        TestSupport.tap(s.findViewById(R.id.sib_set_back));
        assertTrue(s.isFinishing());
    }

    @Test
    public void passwordProtectionLocksTheAppWhenItComesBack() {
        ActivityController<SettingsActivity> c = open();
        SettingsActivity s = c.get();
        SImageSwitcher pps = s.findViewById(R.id.pps_set_password_protection);
        View cover = s.findViewById(R.id.lay_set_password_protect);
        // Tapping the switcher shows a prompt; answer1 accepts it, after which a new password is
        // entered twice with matching values.
        TestSupport.tap(pps);
        TestSupport.tap(s.getWindow().getDecorView().findViewById(com.velsadex.slib.R.id.slib_pmt_stb_answer1));
        password(s, SActivityBase.REQUEST_CODE_PWD_SET, "1234", "1234");
        assertTrue(SConfigsBase.needPasswordProtection());
        assertFalse(pps.isOnSideA());
        // The cover stays hidden while the screen remains in the foreground.
        assertEquals(View.GONE, cover.getVisibility());

        // Stopping and restarting acts as leaving and returning to the app; with protection on,
        // the cover shows and a check under LOCK_CHECK is started.
        c.pause().stop();
        c.restart().start().resume();
        assertEquals(View.VISIBLE, cover.getVisibility());
        // A wrong entry keeps the check screen open with the wrong-password message, and the cover
        // stays up.
        SPasswordActivity check = password(s, LOCK_CHECK, "9999");
        assertFalse(check.isFinishing());
        assertEquals(check.getString(com.velsadex.slib.R.string.slib_act_pwd_wrong),
                ((TextView) check.findViewById(com.velsadex.slib.R.id.slib_act_pwd_tv_message)).getText().toString());
        assertEquals(View.VISIBLE, cover.getVisibility());
        enter(check, "1234");
        // The correct entry comes after password() returned, so the result is delivered here by
        // hand.
        shadowOf(s).receiveResult(check.getIntent(), shadowOf(check).getResultCode(), null);
        assertEquals(View.GONE, cover.getVisibility());

        // Turning protection off first asks for the current password under
        // REQUEST_CODE_PWD_SET_CHECK; once it matches, protection is off and the switcher is on
        // side A.
        TestSupport.tap(pps);
        password(s, SActivityBase.REQUEST_CODE_PWD_SET_CHECK, "1234");
        assertFalse(SConfigsBase.needPasswordProtection());
        assertTrue(pps.isOnSideA());
    }

    /** Opens the settings screen from the Me tab, with the main screen left in the background. */
    private static ActivityController<SettingsActivity> open() {
        ActivityController<MainActivity> m = TestSupport.startMain(true);
        MainActivity main = m.get();
        TestSupport.tap(((ViewGroup) main.findViewById(com.velsadex.slib.R.id.slib_act_tab_lay_tabs)).getChildAt(3));
        TestSupport.tap(main.findViewById(R.id.lay_me_setting));
        Intent intent = ParamsSyncTest.next(main, SettingsActivity.class);
        // Main is stopped before the settings screen is built, leaving it in the background.
        m.pause().stop();
        ActivityController<SettingsActivity> c = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        while (shadowOf(c.get()).getNextStartedActivity() != null) ;
        return c;
    }

    /**
     * Opens the password screen that host started with requestCode and confirms each entry; once
     * it finishes, it is stopped and its result handed back to host.
     */
    private static SPasswordActivity password(SActivityBase host, int requestCode, String... entries) {
        // Takes the next started-for-result request from host and fails at once if its request
        // code is not the expected one.
        ShadowActivity.IntentForResult req = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, req.requestCode);
        ActivityController<SPasswordActivity> c = Robolectric.buildActivity(SPasswordActivity.class, req.intent).setup();
        SPasswordActivity p = c.get();
        for (String e : entries)
            enter(p, e);
        // Only a finished password screen is torn down and has its result delivered; one still
        // open, for example after a wrong entry, is returned for the caller to continue.
        if (p.isFinishing()) {
            c.pause().stop().destroy();
            shadowOf(host).receiveResult(req.intent, shadowOf(p).getResultCode(), null);
        }
        return p;
    }

    /**
     * One confirm step: types the password into the field and taps the action button.
     */
    private static void enter(SPasswordActivity p, String pwd) {
        ((EditText) p.findViewById(com.velsadex.slib.R.id.slib_act_pwd_et_password)).setText(pwd);
        TestSupport.tap(p.findViewById(com.velsadex.slib.R.id.slib_act_tv_action));
    }
}
