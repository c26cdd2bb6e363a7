/*
 * Checks SAppInfo.getLang against the JVM default locale: each case sets a language and a country
 * and expects a lowercase language-country tag.
 */
package com.velsadex.slib.info;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SAppInfoTest {
    /**
     * Locale in effect when the test object is built, restored after each test.
     */
    private final Locale mLocale = Locale.getDefault();

    @After
    public void tearDown() {
        Locale.setDefault(mLocale);
    }

    @Test
    public void getLangMapsTheDefaultLocale() {
        // Hong Kong shares zh-tw and Singapore shares zh-cn. French, with or without a country,
        // falls back to en-us, while Portuguese without a country gives pt-pt.
        String[][] cases = {{"en", "US", "en-us"}, {"in", "ID", "in-id"}, {"zh", "TW", "zh-tw"},
                {"zh", "HK", "zh-tw"}, {"zh", "CN", "zh-cn"}, {"zh", "SG", "zh-cn"}, {"pt", "BR", "pt-br"},
                {"pt", "PT", "pt-pt"}, {"ja", "JP", "ja-jp"}, {"ru", "RU", "ru-ru"}, {"es", "ES", "es-es"},
                {"fr", "FR", "en-us"}, {"fr", "", "en-us"}, {"pt", "", "pt-pt"}};
        for (String[] c : cases) {
            Locale.setDefault(new Locale(c[0], c[1]));
            assertEquals(c[0] + "_" + c[1], c[2], SAppInfo.getLang());
        }
    }
}
