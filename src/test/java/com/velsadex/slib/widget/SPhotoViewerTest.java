/*
 * Puts an SPhotoViewer into SettingsActivity's content view and drives it with lists of file
 * paths. For each page it checks what is shown: the image for an existing readable file, the
 * lost-picture notice for a missing one, and the permission notice while external-storage read is
 * denied. Pages are PagerFragment instances, found through the activity's fragment manager by
 * their pos argument. It also checks that a second init replaces the list and that a page added
 * straight to the fragment manager still shows its notice.
 */
package com.velsadex.slib.widget;

import android.Manifest;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bumptech.glide.request.Request;
import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SPhotoViewerTest {
    private SettingsActivity mAct;
    private SPhotoViewer mViewer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * An exact 720x1280 measure and layout, then an idle, let the pager create its pages before
     * they are searched. A missing position fails with an AssertionError.
     */
    private View page(int pos, int id) {
        mViewer.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        mViewer.layout(0, 0, 720, 1280);
        TestSupport.idle();
        for (Fragment f : mAct.getSupportFragmentManager().getFragments())
            if (f instanceof SPhotoViewer.PagerFragment && f.getArguments().getInt("pos") == pos)
                return f.getView().findViewById(id);
        throw new AssertionError("no page " + pos);
    }

    private String info(int pos) {
        View tv = page(pos, R.id.slib_fgm_pvr_tv_pic_info);
        // A hidden info view counts as no notice, so a shown picture gives an empty string.
        return tv.getVisibility() == View.VISIBLE ? ((TextView) tv).getText().toString() : "";
    }

    @Test
    public void pagesShowPhotoOrLostOrNoPermissionNotice() throws Exception {
        File pic = new File(mAct.getCacheDir(), "p.png");
        try (FileOutputStream out = new FileOutputStream(pic)) {
            // Three bytes are enough, because these checks look at notices, visibility and whether
            // a load started, not at a decoded picture.
            out.write(new byte[]{1, 2, 3});
        }
        String lost = new File(mAct.getCacheDir(), "gone.png").getPath();
        shadowOf(mAct.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        mViewer = new SPhotoViewer(mAct);
        // The pager's fragments are placed by container id, so the viewer needs an id before it is
        // attached.
        mViewer.setId(View.generateViewId());
        ((ViewGroup) mAct.findViewById(android.R.id.content)).addView(mViewer);
        // Page 0 is the missing file; pages 1 and 2 both point at the real one.
        mViewer.init(mAct, Arrays.asList(lost, pic.getPath(), pic.getPath()));

        assertEquals(mAct.getString(R.string.slib_pic_lost), info(0));
        assertEquals(View.INVISIBLE, page(0, R.id.slib_fgm_pvr_spv_image).getVisibility());
        mViewer.setCurPos(1);
        assertEquals("", info(1));
        assertEquals(View.VISIBLE, page(1, R.id.slib_fgm_pvr_spv_image).getVisibility());
        // Glide keeps its Request in the view's tag, so a Request here means a load was started.
        // The lost page has none.
        assertTrue(page(1, R.id.slib_fgm_pvr_spv_image).getTag() instanceof Request);
        assertNull(page(0, R.id.slib_fgm_pvr_spv_image).getTag());

        // Read permission is denied before page 2 becomes current, so it shows the permission
        // notice although its file exists.
        shadowOf(mAct.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mViewer.setCurPos(2);
        assertEquals(mAct.getString(R.string.slib_pic_permission), info(2));
        assertEquals(View.INVISIBLE, page(2, R.id.slib_fgm_pvr_spv_image).getVisibility());

        // A second list replaces the first; its page 0 is the picture, not the lost one.
        shadowOf(mAct.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        mViewer.init(mAct, Arrays.asList(pic.getPath()));
        assertEquals("", info(0));

        // A page that the fragment manager recreates has no host set and takes its activity.
        SPhotoViewer.PagerFragment recreated = SPhotoViewer.PagerFragment.newInstance(0, lost);
        mAct.getSupportFragmentManager().beginTransaction().add(android.R.id.content, recreated).commitNow();
        // Marks the page visible, as the pager would for its current page, before the notice is
        // read.
        recreated.setUserVisibleHint(true);
        TestSupport.idle();
        assertEquals(mAct.getString(R.string.slib_pic_lost),
                ((TextView) recreated.getView().findViewById(R.id.slib_fgm_pvr_tv_pic_info)).getText().toString());
    }
}
