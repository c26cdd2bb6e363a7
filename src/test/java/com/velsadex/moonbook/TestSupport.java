package com.velsadex.moonbook;

import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps of the tests. Robolectric keeps static fields between tests, so each test starts
 * from a new DataController over its own fresh database.
 */
public final class TestSupport {
    private TestSupport() {
    }

    public static void resetApp() throws Exception {
        Field f = DataController.class.getDeclaredField("sDataController");
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Starts MainActivity as the launcher does; with guideDone the guide is already finished. */
    public static ActivityController<MainActivity> startMain(boolean guideDone) {
        if (guideDone)
            GuideActivity.setGuideOver();
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return c;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view the way a user does and lets the main thread run what the tap posted. */
    public static void tap(View v) {
        v.performClick();
        idle();
    }
}
