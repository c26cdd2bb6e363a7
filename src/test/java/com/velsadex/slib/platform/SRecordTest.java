/*
 * Exercises SRecord's static helpers under Robolectric. It formats epoch seconds in the default
 * zone and locale. It loads images into an ImageView from a resource id, a file path or a Uri,
 * with placeholder drawables for a missing file, a null Uri and denied storage permission. The
 * default zone, the locale and SRecord's storage-permission flag are all process-wide, so setUp
 * saves the first two and tearDown restores them and sets the flag back to true.
 */
package com.velsadex.slib.platform;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SRecordTest {
    private TimeZone mTz;
    private Locale mLocale;
    private SettingsActivity mAct;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mTz = TimeZone.getDefault();
        mLocale = Locale.getDefault();
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mTz);
        Locale.setDefault(mLocale);
        SRecord.setHasStoragePermission(true);
    }

    @Test
    public void dateAndTimeStringsFollowTheLocalZone() {
        TimeZone.setDefault(TimeZone.getTimeZone("GMT-05:00"));
        Locale.setDefault(Locale.GERMANY);
        // Three hours past the base second. The GMT-05:00 zone moves it back five hours, so it
        // prints as 22:00 of the previous day.
        int epoch = 1704067200 + 3 * 3600;
        assertEquals("2023-12-31 22:00", SRecord.getTimeString(epoch, "yyyy-MM-dd HH:mm"));
        assertEquals("Sun, Dec 31", SRecord.getEnTimeString(epoch, "EEE, MMM d"));
        // A zero or negative epoch and an empty pattern each yield an empty string rather than a
        // formatted value.
        assertEquals("", SRecord.getTimeString(0, "yyyy"));
        assertEquals("", SRecord.getEnTimeString(-5, "yyyy"));
        assertEquals("", SRecord.getTimeString(epoch, ""));
        // Under Locale.US, passing true appends the English weekday name after the date.
        Locale.setDefault(Locale.US);
        assertEquals("2024-01-01 Mon", SRecord.getDepochString(19723, true));
        assertEquals("2024-01-01", SRecord.getDepochString(19723));
    }

    /**
     * Polls for up to five seconds, sleeping 10 ms and letting TestSupport.idle run queued work
     * between checks. On timeout it still returns the view, and the caller then fails on the null
     * drawable.
     */
    private ImageView loaded(ImageView iv) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (iv.getDrawable() == null && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            TestSupport.idle();
        }
        return iv;
    }

    /**
     * Fixed 100x100 layout params are used only for the cases that wait for a load. The failure
     * cases below use bare views and are checked at once, so their placeholders are set
     * synchronously.
     */
    private ImageView view() {
        ImageView iv = new ImageView(mAct);
        iv.setLayoutParams(new ViewGroup.LayoutParams(100, 100));
        return iv;
    }

    @Test
    public void imagesComeFromResourceFileOrUri() throws Exception {
        // Copies the bundled image to a real file in the cache, so the path and Uri cases read
        // actual PNG bytes. The loop stops when read returns 0 or -1.
        File png = new File(mAct.getCacheDir(), "a.png");
        try (InputStream in = mAct.getResources().openRawResource(R.drawable.img_today);
             FileOutputStream out = new FileOutputStream(png)) {
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
        }
        ImageView res = view(), file = view(), uri = view();
        SRecord.showImage(res, R.drawable.img_today, 4);
        SRecord.showImage(file, png.getPath());
        SRecord.showImage(uri, Uri.fromFile(png), 0);
        for (ImageView iv : new ImageView[]{res, file, uri}) {
            // Successful loads come back as a TransitionDrawable whose layer 1 holds the bitmap; a
            // positive width shows it was decoded.
            Drawable d = ((TransitionDrawable) loaded(iv).getDrawable()).getDrawable(1);
            assertTrue(((BitmapDrawable) d).getBitmap().getWidth() > 0);
        }

        ImageView lost = new ImageView(mAct);
        SRecord.showImage(lost, new File(mAct.getCacheDir(), "none.png").getPath());
        // A missing file gives the lost-picture drawable on a color-drawable background.
        assertEquals(R.drawable.img_pic_lost, shadowOf(lost.getDrawable()).getCreatedFromResId());
        assertEquals(0xFFEEEEEE, ((ColorDrawable) lost.getBackground()).getColor());
        ImageView nullUri = new ImageView(mAct);
        SRecord.showImage(nullUri, (Uri) null, R.drawable.img_today);
        assertEquals(R.drawable.img_pic_lost, shadowOf(nullUri.getDrawable()).getCreatedFromResId());

        // Once the flag says storage is denied, even an existing file shows the permission
        // picture, drawn centered without scaling.
        SRecord.setHasStoragePermission(false);
        ImageView denied = new ImageView(mAct);
        SRecord.showImage(denied, png.getPath(), 0, R.drawable.img_today);
        assertEquals(R.drawable.img_pic_permission, shadowOf(denied.getDrawable()).getCreatedFromResId());
        assertEquals(ImageView.ScaleType.CENTER, denied.getScaleType());
    }
}
