/*
 * Checks two things under Robolectric: SFaq.startActivity starts a page whose EXTRA_URL names an
 * asset picked from the default locale, and SRedDotManager's FAQ dot follows SConfigsBase's FAQ
 * check timestamp and goes off once the FAQ is opened. The default locale is JVM-wide state, so it
 * is saved at construction and put back after each test.
 */
package com.velsadex.slib.platform;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** SFaq's page per language and SRedDotManager's FAQ dot rule. */
@RunWith(RobolectricTestRunner.class)
public class SFaqTest {
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void faqPageFollowsTheLanguage() throws Exception {
        SActivityBase host = Robolectric.buildActivity(SActivityBase.class).setup().get();
        // Each row holds a language, a country and the expected asset suffix. Both Portuguese
        // countries share one page, and US English gets the page with no suffix.
        String[][] cases = {{"in", "ID", "_in"}, {"ja", "JP", "_jp"}, {"ru", "RU", "_py"}, {"zh", "CN", "_cn"},
                {"zh", "TW", "_tw"}, {"pt", "BR", "_por"}, {"pt", "PT", "_por"}, {"en", "US", ""}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            SFaq.startActivity(host);
            assertEquals(c[0] + "_" + c[1], "file:///android_asset/web/faq" + c[2] + ".html",
                    shadowOf(host).getNextStartedActivity().getStringExtra("EXTRA_URL"));
            // Opening the asset throws if it is not packaged, so this also proves each named page
            // exists.
            host.getAssets().open("web/faq" + c[2] + ".html").close();
        }
    }

    @Test
    public void faqDotShowsUntilTheFaqIsOpened() {
        SActivityBase host = Robolectric.buildActivity(SActivityBase.class).setup().get();
        // A one-slot array, since the anonymous handler can only capture effectively final locals.
        final boolean[] shown = {false};
        SRedDotManager rdm = new SRedDotManager(host);
        rdm.register(SRedDotManager.RED_DOT_CODE_FAQ, new SRedDotManager.EventHandler() {
            @Override
            public void onUpdate(boolean on) {
                shown[0] = on;
            }
        });
        // These two timestamps are one second apart and straddle the point where the dot turns
        // off; 0 turns it back on.
        SConfigsBase.setFaqCheckTimestamp(1591574400);
        rdm.onResume();
        assertTrue(shown[0]);
        SConfigsBase.setFaqCheckTimestamp(1591574401);
        rdm.onResume();
        assertFalse(shown[0]);
        SConfigsBase.setFaqCheckTimestamp(0);
        rdm.onResume();
        assertTrue(shown[0]);
        SFaq.startActivity(host);
        rdm.onResume();
        assertFalse(shown[0]);
    }
}
