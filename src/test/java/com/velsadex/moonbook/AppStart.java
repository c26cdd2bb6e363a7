/*
 * Drives the app from its launcher entry through a chain of at most five activities under
 * Robolectric. start resolves the launcher activity, builds each activity through its lifecycle,
 * runs the main looper's pending work, then passes it to show. show lays the decor view out at the
 * configured display size, draws it into a bitmap, writes that as a PNG and walks the view tree
 * through printTexts. The loop follows only started intents that name a component class.
 */
package com.velsadex.moonbook;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under its host: starts the application and the manifest's launcher activity,
 * then each activity that the shown one starts; saves a picture of every screen under
 * target/screens/ and prints its visible texts. Run: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {
    @Test
    public void start() throws Exception {
        // Limiting the query to the app's own package keeps other launcher entries out; get(0)
        // takes the first match and throws if the manifest declares none.
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0).get(0);
        // The explicit class name gives the intent a component, which the loop reads to load the
        // activity class.
        Intent intent = launch.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        int n = 0;
        // n caps the chain at five screens, so activities that keep starting one another still let
        // the test end.
        while (intent != null && n < 5) {
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, resume and makes the activity visible; idling the main
            // looper then runs work posted during those steps before the screen is drawn.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            show(activity, ++n);
            // The next activity that this one starts; system screens (no component) are skipped.
            do {
                // Each call removes one intent from the shadow's queue; an implicit intent has no
                // component, so Class.forName could not load it.
                intent = shadowOf(activity).getNextStartedActivity();
            } while (intent != null && intent.getComponent() == null);
        }
    }

    private static void show(Activity activity, int n) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // With the xhdpi qualifier (density 2), 360 by 640 dp gives about 720 by 1280 pixels.
        int w = activity.getResources().getDisplayMetrics().widthPixels;
        int h = activity.getResources().getDisplayMetrics().heightPixels;
        // No real window runs a layout pass here, so measure and layout are called by hand with
        // EXACTLY specs to fill the whole screen.
        decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The counter prefix keeps the files in start order, for example 1-MainActivity.png, then
        // 2-... for the next one.
        File file = new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== " + activity.getClass().getName() + " (" + file + ")");
        printTexts(decor);
    }

    private static void printTexts(View v) {
        // Views that are hidden themselves or through an ancestor, or clipped off screen, are
        // skipped together with their whole subtree.
        if (!v.isShown() || !v.getGlobalVisibleRect(new Rect())) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0)
            System.out.println("  " + ((TextView) v).getText());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                printTexts(((ViewGroup) v).getChildAt(i));
    }
}
