/*
 * Tests the Me tab's settings edits and their delayed upload, the settings exchange at sign-in,
 * and Params' parsing, saving and uploading rules, against a local ApiServer. setUp starts the
 * server on a free port and points the slib.api.url system property at it; tearDown clears the
 * property and stops the server. Server calls finish asynchronously, so await polls a condition
 * while idling the main looper, for up to five seconds. Timestamps decide the direction: a server
 * copy newer than Configs' last sync timestamp is adopted locally, and otherwise the local
 * settings are uploaded.
 */
package com.velsadex.moonbook;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLoginActivity;
import com.velsadex.slib.utils.SHttpApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.concurrent.Callable;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Me tab edits, their upload, the settings sync at sign-in and Params' rules. */
@RunWith(RobolectricTestRunner.class)
public class ParamsSyncTest {
    /**
     * Switch images: B means on and A means off, as assertSwitches maps them.
     */
    private static final int SWITCH_A = com.velsadex.slib.R.drawable.slib_img_switch_a;
    private static final int SWITCH_B = com.velsadex.slib.R.drawable.slib_img_switch_b;
    private ApiServer mServer;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Port 0 lets the server choose a free port, which getPort reports for the URL below.
        mServer = ApiServer.start(0);
        System.setProperty("slib.api.url", "http://127.0.0.1:" + mServer.getPort() + "/api/");
    }

    @After
    public void tearDown() {
        System.clearProperty("slib.api.url");
        mServer.stop();
    }

    @Test
    public void meTabEditsSaveAndUploadOnceASecondAfterTheLast() throws Exception {
        ActivityController<MainActivity> c = TestSupport.startMain(true);
        MainActivity main = c.get();
        TestSupport.tap(((ViewGroup) main.findViewById(com.velsadex.slib.R.id.slib_act_tab_lay_tabs)).getChildAt(3));
        assertEquals("Sign in", text(main, com.velsadex.slib.R.id.slib_tv_login));
        signIn(c);
        // Sign-in uploads the local settings once; the edits below upload again.
        await(() -> mServer.getParams(1) != null);
        // Reset to 0 so that a later nonzero value proves the edits themselves triggered an
        // upload.
        Configs.setParamsLastSyncTimestamp(0);

        // The pregnancy state stores curState 1 and turns all three notify switches on. Going back
        // to the normal state, 0, leaves only the period switch on.
        TestSupport.tap(main.findViewById(R.id.lay_me_pregnancy));
        assertEquals(1, Configs.getCurState());
        assertEquals(R.drawable.img_selected, image(main, R.id.sib_me_pregnancy));
        assertEquals(R.drawable.img_unselected, image(main, R.id.sib_me_normal));
        assertSwitches(main, true, true, true);
        TestSupport.tap(main.findViewById(R.id.sib_me_normal));
        assertEquals(0, Configs.getCurState());
        assertEquals(R.drawable.img_selected, image(main, R.id.sib_me_normal));
        assertSwitches(main, true, false, false);

        // The duration picker spans 2 to 14 days and the circle picker 15 to 99.
        pick(main, R.id.lay_me_duration, 2, 14, 7);
        assertEquals(7, Configs.getPeriodDuration());
        assertEquals("7 " + main.getString(R.string.days), text(main, R.id.tv_me_duration));
        pick(main, R.id.lay_me_circle, 15, 99, 30);
        assertEquals(30, Configs.getPeriodCircle());
        assertEquals("30 " + main.getString(R.string.days), text(main, R.id.tv_me_circle));
        TestSupport.tap(main.findViewById(R.id.sis_me_egg_day_notify));
        assertSwitches(main, true, false, true);

        // The upload timer restarts on each edit. 999 ms after the egg-day tap nothing has been
        // sent. The next tap pushes the timer out again, so the second 999 ms wait also ends
        // unsynced, and one more millisecond completes the full second.
        idleFor(999);
        assertEquals(0, Configs.getParamsLastSyncTimestamp());
        TestSupport.tap(main.findViewById(R.id.sis_me_period_notify));
        assertSwitches(main, false, false, true);
        idleFor(999);
        assertEquals(0, Configs.getParamsLastSyncTimestamp());
        idleFor(1);
        assertTrue(Configs.getParamsLastSyncTimestamp() > 0);
        // The server copy can lag behind the local timestamp write, so the test waits until it
        // holds the circle of 30.
        await(() -> new Params(mServer.getParams(1)).periodCircle == 30);
        Params up = new Params(mServer.getParams(1));
        assertEquals(Configs.getParamsLastSyncTimestamp(), up.timestamp);
        assertEquals(0, up.curState);
        assertEquals(7, up.periodDuration);
        assertEquals(30, up.periodCircle);
        assertFalse(up.needNotifyPeriod);
        assertFalse(up.needNotifyAntiPreg);
        assertTrue(up.needNotifyEggDay);
        // After a reset and five quiet seconds no further upload happens, so each burst of edits
        // uploads only once.
        Configs.setParamsLastSyncTimestamp(0);
        idleFor(5000);
        assertEquals(0, Configs.getParamsLastSyncTimestamp());

        TestSupport.tap(main.findViewById(R.id.lay_me_setting));
        // next skips other started activities until it finds the one for SettingsActivity.
        assertEquals(SettingsActivity.class.getName(), next(main, SettingsActivity.class).getComponent().getClassName());
    }

    @Test
    public void signInUploadsLocalSettingsOrAdoptsANewerServerCopy() throws Exception {
        // Set before start so that sign-in uploads a circle of 31.
        Configs.setPeriodCircle(31);
        ActivityController<MainActivity> main = TestSupport.startMain(true);
        signIn(main);
        await(() -> mServer.getParams(1) != null);
        assertEquals(31, new Params(mServer.getParams(1)).periodCircle);

        SUserAcc acc = new SUserAcc();
        acc.load();
        // A server copy stamped 100 past the local sync timestamp counts as newer.
        final int newer = Configs.getParamsLastSyncTimestamp() + 100;
        final boolean[] stored = {false};
        HashMap<String, String> form = new HashMap<>();
        form.put("id", "" + acc.id);
        form.put("token", acc.token);
        form.put("params", "{\"timestamp\":" + newer + ",\"curState\":1,\"periodDuration\":6,\"periodCircle\":40}");
        // Posts directly to the server's groups/setparams with the signed-in account's id and
        // token, without going through the app.
        new SHttpApi("").post("groups/setparams", form, new SHttpApi.Callback() {
            public Class<?> getParseClass() {
                return null;
            }

            public void onDone(SHttpApi.Resp resp) {
                stored[0] = true;
            }

            public void onError(int err, String msg) {
            }
        });
        await(() -> stored[0]);
        // The second sign-in finds the newer server copy and adopts its values and timestamp
        // instead of uploading.
        signIn(main);
        assertEquals(40, Configs.getPeriodCircle());
        assertEquals(6, Configs.getPeriodDuration());
        assertEquals(1, Configs.getCurState());
        assertEquals(newer, Configs.getParamsLastSyncTimestamp());
    }

    @Test
    public void jsonKeepsFieldNamesAndUnreadableJsonIsEmpty() {
        String json = "{\"timestamp\":1600000000,\"version\":\"V1.9.39\",\"curState\":1,\"periodDuration\":6,"
                + "\"periodCircle\":33,\"needNotifyPeriod\":true,\"needNotifyAntiPreg\":false,\"needNotifyEggDay\":true}";
        Params p = new Params(json);
        assertEquals(1600000000, p.timestamp);
        assertEquals("V1.9.39", p.version);
        assertEquals(33, p.periodCircle);
        assertTrue(p.needNotifyEggDay);
        assertFalse(p.isEmpty());
        // Serialising gives back the same string, so field names and their order match the JSON
        // keys.
        assertEquals(json, new com.google.gson.Gson().toJson(p));
        // Malformed JSON and the literal null both produce an empty Params.
        assertTrue(new Params("{no json").isEmpty());
        assertTrue(new Params("null").isEmpty());
    }

    @Test
    public void saveAdoptsOnlyANewerCopy() {
        Configs.setParamsLastSyncTimestamp(1000);
        Params p = new Params("{\"timestamp\":1000,\"curState\":1,\"periodDuration\":9,\"periodCircle\":40}");
        // A timestamp equal to the last sync is not newer and 999 is older, so neither save
        // changes the defaults of 28 and 5. The save at 1001 is adopted in full, and
        // needNotifyPeriod becomes false, a key absent from the JSON.
        p.save();
        p.timestamp = 999;
        p.save();
        assertEquals(28, Configs.getPeriodCircle());
        assertEquals(5, Configs.getPeriodDuration());
        assertEquals(1000, Configs.getParamsLastSyncTimestamp());
        p.timestamp = 1001;
        p.save();
        assertEquals(40, Configs.getPeriodCircle());
        assertEquals(9, Configs.getPeriodDuration());
        assertEquals(1, Configs.getCurState());
        assertFalse(Configs.needNotifyPeriod());
        assertEquals(1001, Configs.getParamsLastSyncTimestamp());
    }

    @Test
    public void accParamsUpdatedUploadsUnlessTheServerCopyIsNewer() throws Exception {
        account(3, "tk");
        SettingsActivity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // null, an empty string and a copy stamped 0 all count as no newer server copy, so each
        // call uploads the local circle of 20, 21 and then 22.
        String[] noCopy = {null, "", "{\"timestamp\":0,\"periodCircle\":50}"};
        for (int i = 0; i < noCopy.length; i++) {
            final int circle = 20 + i;
            Configs.setPeriodCircle(circle);
            Params.accParamsUpdated(a, noCopy[i]);
            await(() -> mServer.getParams(3) != null && new Params(mServer.getParams(3)).periodCircle == circle);
        }
        assertEquals(22, Configs.getPeriodCircle());
        int newer = Configs.getParamsLastSyncTimestamp() + 100;
        // A newer copy is adopted locally and its timestamp becomes the last sync timestamp.
        Params.accParamsUpdated(a, "{\"timestamp\":" + newer + ",\"periodCircle\":45}");
        assertEquals(45, Configs.getPeriodCircle());
        assertEquals(newer, Configs.getParamsLastSyncTimestamp());
    }

    @Test
    public void tokenInvalidErrorSignsOut() throws Exception {
        account(3, "first");
        Params.upload(RuntimeEnvironment.getApplication());
        await(() -> mServer.getParams(3) != null);
        // Same id with a different token: the failed upload signs the account out, leaving id 0
        // and an empty token.
        account(3, "stale");
        Params.upload(RuntimeEnvironment.getApplication());
        final SUserAcc acc = new SUserAcc();
        await(() -> {
            acc.load();
            return acc.id == 0;
        });
        assertEquals("", acc.token);
    }

    /**
     * Writes the account straight into SUserAcc storage, as if signed in.
     */
    private static void account(long id, String token) {
        SUserAcc acc = new SUserAcc();
        acc.id = id;
        acc.token = token;
        acc.save();
    }

    /** Taps the Me tab's sign-in row, signs in on the stand-in screen and comes back. */
    private static void signIn(ActivityController<MainActivity> c) throws Exception {
        MainActivity main = c.get();
        TestSupport.tap(((ViewGroup) main.findViewById(com.velsadex.slib.R.id.slib_act_tab_lay_tabs)).getChildAt(3));
        TestSupport.tap(main.findViewById(com.velsadex.slib.R.id.slib_tv_login));
        Intent intent = next(main, SLoginActivity.class);
        // Main is paused while the login screen runs and resumed after its result arrives, in the
        // usual lifecycle order.
        c.pause();
        final SLoginActivity login = Robolectric.buildActivity(SLoginActivity.class, intent).setup().get();
        Button button = find(login.getWindow().getDecorView(), Button.class);
        assertEquals("Sign in", button.getText().toString());
        TestSupport.tap(button);
        // Login finishes asynchronously, so the test polls until the activity is finishing.
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(login).getResultIntent());
        c.resume();
        TestSupport.idle();
        assertEquals("Signed in: account 1", text(main, com.velsadex.slib.R.id.slib_tv_login));
    }

    private static void pick(Activity a, int rowId, int min, int max, int value) {
        TestSupport.tap(a.findViewById(rowId));
        Dialog dlg = ShadowDialog.getLatestDialog();
        NumberPicker picker = find(dlg.getWindow().getDecorView(), NumberPicker.class);
        assertEquals(min, picker.getMinValue());
        assertEquals(max, picker.getMaxValue());
        int old = picker.getValue();
        picker.setValue(value);
        // NumberPicker.setValue does not notify its listener, so the test calls the listener
        // itself with the old and new values.
        shadowOf(picker).getOnValueChangeListener().onValueChange(picker, old, value);
        dlg.dismiss();
        TestSupport.idle();
    }

    private static void assertSwitches(Activity a, boolean period, boolean antiPreg, boolean eggDay) {
        assertEquals(period, Configs.needNotifyPeriod());
        assertEquals(antiPreg, Configs.needNotifyAntiPreg());
        assertEquals(eggDay, Configs.needNotifyEggDay());
        assertEquals(period ? SWITCH_B : SWITCH_A, image(a, R.id.sis_me_period_notify));
        assertEquals(antiPreg ? SWITCH_B : SWITCH_A, image(a, R.id.sis_me_anti_preg_notify));
        assertEquals(eggDay ? SWITCH_B : SWITCH_A, image(a, R.id.sis_me_egg_day_notify));
    }

    private static int image(Activity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void await(Callable<Boolean> done) throws Exception {
        // Five-second deadline. Each retry sleeps 10 ms and then idles the main looper, so
        // callbacks posted by background work can run.
        long end = System.currentTimeMillis() + 5000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            TestSupport.idle();
        }
    }

    static Intent next(Activity a, Class<?> cls) {
        Intent i;
        // Consumes started intents in order and skips any without a component or for another
        // class; the skipped intents are lost to later calls.
        do {
            i = shadowOf(a).getNextStartedActivity();
        } while (i != null && (i.getComponent() == null || !i.getComponent().getClassName().equals(cls.getName())));
        assertTrue(cls.getName() + " not started", i != null);
        return i;
    }

    /**
     * Depth-first in child order. Returns the root itself if it matches, otherwise the first
     * match, or null if there is none.
     */
    static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v))
            return cls.cast(v);
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T t = find(((ViewGroup) v).getChildAt(i), cls);
                if (t != null)
                    return t;
            }
        return null;
    }
}
