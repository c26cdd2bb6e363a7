/*
 * Base for records that subclasses turn to and from text through decode and encode, plus static
 * helpers that format epoch seconds and load pictures into an ImageView with Glide. The image
 * helpers share one static storage-permission flag: while it is false, file paths are never read
 * and a permission picture is shown instead. Missing files and null URIs get a lost-picture icon
 * over a caller-given background or a default color. Real images are optionally center-cropped and
 * rounded, then cross-faded in.
 */
package com.velsadex.slib.platform;

import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.ObjectKey;
import com.velsadex.slib.R;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SFileManager;
import com.velsadex.slib.utils.SScreen;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class SRecord {

    private static final boolean DEBUG = false;
    private static final String TAG = "SRecord";

    public int id;
    public int usrId;
    public String flag;
    public int createdAt;
    public int updatedAt;

    /**
     * New records start with id and usrId 0, a one-space flag rather than an empty one, createdAt
     * at the current epoch and updatedAt 0.
     */
    public SRecord() {
        this.id = 0;
        this.usrId = 0;
        this.flag = " ";
        this.createdAt = SDateTime.getEpochTime();
        this.updatedAt = 0;
    }

    /**
     * With a null o nothing is assigned, so the ints stay 0 and flag is null, unlike the
     * no-argument constructor's one-space flag and current createdAt.
     */
    public SRecord(final SRecord o) {
        if (o != null) {
            this.id = o.id;
            this.usrId = o.usrId;
            this.flag = o.flag;
            this.createdAt = o.createdAt;
            this.updatedAt = o.updatedAt;
        }
    }

    public abstract SRecord decode(final String data);
    public abstract String encode();

    public static String getTodayString() {
        return getTimeString(SDateTime.getEpochTime(), "yyyy-MM-dd");
    }

    /**
     * The day value goes through SDateTime.getDayBeginEpoch before formatting; with isShowWk the
     * pattern becomes "yyyy-MM-dd E", which appends the short weekday name.
     */
    public static String getDepochString(final int depoch, final boolean isShowWk) {
        String fmt = "yyyy-MM-dd";
        if (isShowWk) {
            fmt += " E";
        }

        return getTimeString(SDateTime.getDayBeginEpoch(depoch), fmt);
    }

    public static String getDepochString(final int depoch) {
        return getDepochString(depoch, false);
    }

    public static int parseColor(final String colorString) {
        return 0;
    }

    public static String getColorString(final int color) {
        return "";
    }

    public static String getTimeString(final int epoch, final String fmt) {
        // A non-positive epoch or a null or empty pattern returns an empty string, so a 0
        // timestamp prints as nothing.
        if (epoch <= 0 || fmt == null || fmt.isEmpty()) {
            return "";
        }

        // The default locale makes month and weekday names follow the device language;
        // getEnTimeString is the same code fixed to Locale.US.
        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.getDefault());

        // Seconds are widened to long before multiplying: epoch 3,000,000 times 1000 is
        // 3,000,000,000, past the int limit of 2,147,483,647, so int math would wrap negative.
        long msec = epoch * 1000L;

        try {
            return sdf.format(new Date(msec));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }

        return "";
    }

    public static String getEnTimeString(final int epoch, final String fmt) {
        if (epoch <= 0 || fmt == null || fmt.isEmpty()) {
            return "";
        }

        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);

        long msec = epoch * 1000L;

        try {
            return sdf.format(new Date(msec));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }

        return "";
    }

    public static void showImage(ImageView iv, final int resId, final int radius) {
        if (iv == null || resId == 0) {
            return;
        }
        RequestOptions options = new RequestOptions();
        // Only a positive radius adds transforms; center-crop runs first so the corners are
        // rounded on the cropped, view-filling bitmap, and the radius goes through SScreen.dp2Px.
        if (radius > 0) {
            options = options.transforms(new CenterCrop(), new RoundedCorners(SScreen.dp2Px(radius)));
        }

        Glide.with(iv.getContext())
                .load(resId)
                .apply(options)
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(iv);
    }

    public static void showImage(ImageView iv, final String fname) {
        showImage(iv, fname, 0, 0);
    }

    public static void showImage(ImageView iv, final String fname, final int radius, final int placeIc) {
        if (iv == null || fname == null || fname.isEmpty()) {
            return;
        }

        if (sHasStoragePermission == true) {
            File f = new File(fname);
            // A missing file shows the lost-picture icon centered over placeIc, or over the
            // lost-picture color when placeIc is 0, and Glide is not called.
            if (!f.exists()) {
                if (placeIc == 0) {
                    iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(), R.color.colorPicLostBg));
                } else {
                    iv.setBackgroundResource(placeIc);
                }
                iv.setScaleType(ImageView.ScaleType.CENTER);
                iv.setImageResource(R.drawable.img_pic_lost);
                return;
            }

            // The signature set below keys Glide's cache on the file's last-modified value, so a
            // file rewritten at the same path is loaded again instead of served from cache.
            RequestOptions options = new RequestOptions();
            if (radius > 0) {
                options = options.transforms(new CenterCrop(), new RoundedCorners(SScreen.dp2Px(radius)));
            }
            // force to refresh
            options = options.signature(new ObjectKey(SFileManager.getFileLastModified(fname)));

            try {
                Glide.with(iv.getContext())
                        .load(fname)
                        .apply(options)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(iv);
            } catch (Exception e) {
                log("Exception: " + e.getMessage());
            }
        } else {
            // Without permission the same fallback runs with the permission picture and color, so
            // the two cases look different.
            if (placeIc == 0) {
                iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(), R.color.colorPicPermissionBg));
            } else {
                iv.setBackgroundResource(placeIc);
            }
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(R.drawable.img_pic_permission);
        }
    }

    public static void showImage(ImageView iv, final Uri uri, final int placeIc) {
        showImage(iv, uri, 0, 0, placeIc);
    }

    public static void showImage(ImageView iv, final Uri uri, final int radius, final int resBg, final int resIc) {
        if (iv == null) {
            return;
        }

        // A null uri shows the lost picture at once; resBg matters only here, while resIc is used
        // only as Glide's placeholder during a real load.
        if (uri == null) {
            if (resBg == 0) {
                iv.setBackgroundColor(ContextCompat.getColor(iv.getContext(), R.color.colorPicLostBg));
            } else {
                iv.setBackgroundResource(resBg);
            }
            iv.setScaleType(ImageView.ScaleType.CENTER);
            iv.setImageResource(R.drawable.img_pic_lost);
            return;
        }

        RequestOptions options = new RequestOptions();
        if (radius > 0) {
            options = options.transforms(new CenterCrop(), new RoundedCorners(SScreen.dp2Px(radius)));
        }
        if (resIc != 0) {
            options = options.placeholder(resIc);
        }

        try {
            Glide.with(iv.getContext())
                    .load(uri)
                    .apply(options)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(iv);
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    /**
     * Static and shared by every caller; it starts true, so files are read until
     * setHasStoragePermission(false) is called.
     */
    private static boolean sHasStoragePermission = true;
    public static void setHasStoragePermission(final boolean b) {
        sHasStoragePermission = b;
    }
    public static boolean hasStoragePermission() { return sHasStoragePermission; }

    private static void log(final String text) {
    }
}
