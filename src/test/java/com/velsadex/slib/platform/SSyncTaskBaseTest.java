/*
 * Runs SSyncTaskBase subclasses against an in-process ApiServer, or a scripted HttpServer, whose
 * address reaches the client through the slib.api.url system property, with account 7 signed in.
 * Task records what the base class hands it: pull window sizes, decoded records, the epoch given
 * to updatePushRecords and the finish callback. The tests check a push-then-pull round trip, pulls
 * split into windows, a new round after a failed or empty pull, release while a finish is pending,
 * and SApiBase's like toggle. Every Task joins mTasks, and tearDown releases them all before
 * clearing the property and stopping both servers.
 */
package com.velsadex.slib.platform;

import com.velsadex.moonbook.SettingsActivity;
import com.velsadex.moonbook.TestSupport;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLoginActivity;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicIntegerArray;

import apiserver.ApiServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SSyncTaskBaseTest {
    /**
     * Encodes as the id, a bar, then the text. decode splits at the first bar only, so the text
     * can hold further bars or commas.
     */
    static class Rec extends SRecord {
        String text;

        Rec(int id, String text) {
            this.id = id;
            this.text = text;
        }

        @Override
        public SRecord decode(String data) {
            String[] p = data.split("\\|", 2);
            return new Rec(Integer.parseInt(p[0]), p[1]);
        }

        @Override
        public String encode() {
            return id + "|" + text;
        }
    }

    class Task extends SSyncTaskBase {
        /**
         * Returned by getPushRecords whatever epoch is passed in.
         */
        final List<SRecord> push = new ArrayList<>();
        /**
         * Filled by callbacks while the test thread polls, hence the synchronized lists and
         * volatile fields.
         */
        final List<String> got = Collections.synchronizedList(new ArrayList<String>());
        final List<Integer> windows = Collections.synchronizedList(new ArrayList<Integer>());
        /**
         * -1 means updatePushRecords was never called.
         */
        volatile int updated = -1;
        volatile boolean finished;

        Task() {
            super(mAct, mDc);
            // Registered so tearDown releases every task a test builds.
            mTasks.add(this);
        }

        @Override
        protected String getDbName() {
            return "notes";
        }

        @Override
        protected SRecord[] getRecordArray(int size) {
            // Logs each size asked for. Every slot holds the same empty Rec.
            windows.add(size);
            SRecord[] a = new SRecord[size];
            Arrays.fill(a, new Rec(0, ""));
            return a;
        }

        @Override
        protected List<SRecord> getPushRecords(int last) {
            return push;
        }

        @Override
        protected void updatePushRecords(int last) {
            updated = last;
        }

        @Override
        protected void onReceRecords(SRecord[] arr) {
            for (SRecord r : arr)
                got.add(r.encode());
        }

        @Override
        protected void onStarted(int len) {
        }

        @Override
        protected void onFinished() {
            finished = true;
        }

        /**
         * Starts the task and blocks, within waitFor's five-second limit, until onFinished has
         * run.
         */
        Task run() throws Exception {
            start();
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return finished;
                }
            });
            return this;
        }
    }

    private ApiServer mServer;
    private HttpServer mFake;
    private SettingsActivity mAct;
    private SDCBaseTest.Dc mDc;
    private final List<Task> mTasks = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.resetApp();
        // Port 0 takes a free port. The URL property is set before the activity is built.
        mServer = ApiServer.start(0);
        System.setProperty("slib.api.url", "http://127.0.0.1:" + mServer.getPort() + "/api/");
        signIn(7);
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        mDc = new SDCBaseTest.Dc();
    }

    @After
    public void tearDown() {
        for (Task t : mTasks)
            t.release();
        System.clearProperty("slib.api.url");
        mServer.stop();
        if (mFake != null)
            mFake.stop(0);
    }

    private static void signIn(long id) {
        SUserAcc acc = new SUserAcc();
        acc.id = id;
        // signIn(0) saves id 0 with an empty token, the signed-out state the like test relies on.
        acc.token = id > 0 ? "tok" : "";
        acc.save();
    }

    /**
     * Polls the condition and fails with "timed out" after five seconds; each pass runs
     * TestSupport.idle and then sleeps 10 ms.
     */
    private static void waitFor(Callable<Boolean> c) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        while (!c.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            TestSupport.idle();
            Thread.sleep(10);
        }
    }

    /**
     * A server whose sync always reports total new records and whose first pull fails while later
     * ones come back empty. Counts the syncs (0) and pulls (1) asked for.
     */
    private AtomicIntegerArray fakeServer(final int total) throws IOException {
        final AtomicIntegerArray counts = new AtomicIntegerArray(2);
        mFake = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mFake.createContext("/api/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                String reply;
                if (ex.getRequestURI().getPath().endsWith("userData/sync")) {
                    counts.incrementAndGet(0);
                    reply = "{\"err\":0,\"body\":{\"epoch\":1,\"total\":" + total + "}}";
                } else {
                    reply = counts.incrementAndGet(1) == 1 ? "{\"err\":1,\"msg\":\"down\"}" : "{\"err\":0,\"body\":[]}";
                }
                byte[] out = reply.getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(200, out.length);
                ex.getResponseBody().write(out);
                ex.close();
            }
        });
        mFake.start();
        // Points the client at this server instead of the ApiServer from setUp and rebuilds mAct
        // after the change. Tests build their Task only after this call.
        System.setProperty("slib.api.url", "http://127.0.0.1:" + mFake.getAddress().getPort() + "/api/");
        mAct = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        return counts;
    }

    /** Lets the worker thread and the server run for a while, then moves the clock on. */
    private static void settleThenAdvance(int seconds) throws Exception {
        // About 300 ms of idling and sleeping lets the worker thread talk to the server and post
        // back. idleFor then runs the main-looper messages due within the given seconds.
        for (int i = 0; i < 30; i++) {
            TestSupport.idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void failedOrEmptyPullStartsTheRoundOverAfterTheInterval() throws Exception {
        // Sync reports 2 new records, so each round also pulls. Each settle lets the round fired
        // by the previous advance run: the first round gets the failed pull and the second gets
        // the empty one. The final advance of 0 still shows a third sync, so an empty pull
        // restarts the round just as a failed one does.
        AtomicIntegerArray n = fakeServer(2);
        new Task().start();
        settleThenAdvance(30);
        assertEquals(1, n.get(0));
        assertEquals(1, n.get(1));
        settleThenAdvance(30);
        assertEquals(2, n.get(0));
        assertEquals(2, n.get(1));
        settleThenAdvance(0);
        assertEquals(3, n.get(0));
    }

    @Test
    public void releaseWithTheFinishPendingStopsSyncing() throws Exception {
        // Sync reports no new records, so the round ends without a pull.
        AtomicIntegerArray n = fakeServer(0);
        Task task = new Task();
        TestSupport.idle();
        task.start();
        long end = System.currentTimeMillis() + 5000;
        // Waits until the worker has posted something to the main looper, which stays unrun.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
        // The started message is queued first; the worker queues the finish right after it.
        Thread.sleep(200);
        // Released while the finish is still queued: onFinished still arrives, yet after two more
        // settles, one of them past 30 seconds, only the first sync reached the server.
        task.release();
        settleThenAdvance(30);
        settleThenAdvance(0);
        assertTrue(task.finished);
        assertEquals(1, n.get(0));
    }

    @Test
    public void pushedRecordsReachServerAndArePulledBack() throws Exception {
        Task first = new Task();
        first.push.add(new Rec(1, "alpha"));
        first.push.add(new Rec(2, "beta, gamma"));
        first.run();
        // Both records share one push epoch, so the epoch-then-rid order puts rid 2 second.
        List<ApiServer.Item> items = mServer.getRecords(7, "notes");
        assertEquals(2, items.size());
        assertEquals("2|beta, gamma", items.get(1).item_json);
        int epoch = items.get(0).epoch;
        assertTrue(epoch > 0);
        // That epoch is stored in mDc for account 7 and also passed to updatePushRecords.
        assertEquals(epoch, mDc.syncGetLastEpoch(7));
        assertEquals(epoch, first.updated);

        // Clearing the stored epoch makes every server record newer, so a fresh task pulls both
        // back in order.
        mDc.syncSetLastEpoch(7, 0);
        Task other = new Task().run();
        assertEquals(Arrays.asList("1|alpha", "2|beta, gamma"), other.got);
    }

    @Test
    public void stateFlowPullsOnlyWhatIsNewInWindowsAndPushesOnlyGivenRecords() throws Exception {
        // With nothing to push and nothing on the server there is no pull window and no
        // updatePushRecords call, and the stored epoch stays at 0.
        Task idle = new Task().run();
        assertTrue(idle.windows.isEmpty());
        assertEquals(-1, idle.updated);
        assertEquals(0, mDc.syncGetLastEpoch(7));

        Task pusher = new Task();
        for (int i = 1; i <= 750; i++)
            pusher.push.add(new Rec(i, "r" + i));
        pusher.run();
        // After its own push, the task asks for no pull window.
        assertTrue(pusher.windows.isEmpty());
        assertEquals(750, mServer.getRecords(7, "notes").size());
        int epoch = mDc.syncGetLastEpoch(7);

        // With the stored epoch equal to the server's newest, sync reports nothing new and no
        // window is asked for.
        Task uptodate = new Task().run();
        assertTrue(uptodate.windows.isEmpty());

        mDc.syncSetLastEpoch(7, 0);
        Task puller = new Task().run();
        // The 750 new records come in windows of at most 300: 300, 300, then the 150 that are
        // left.
        assertEquals(Arrays.asList(300, 300, 150), puller.windows);
        assertEquals(750, puller.got.size());
        assertEquals("1|r1", puller.got.get(0));
        assertEquals("750|r750", puller.got.get(749));
        // A pull alone neither calls updatePushRecords nor moves the stored epoch, and the
        // server's records keep the pusher's epoch.
        assertEquals(-1, puller.updated);
        assertEquals(0, mDc.syncGetLastEpoch(7));
        assertEquals(epoch, mServer.getRecords(7, "notes").get(0).epoch);
    }

    @Test
    public void todayToggleLikePostsWhenSignedInAndOpensSignInOtherwise() throws Exception {
        final SToday today = new SToday(mAct);
        today.id = 42;
        // Signed in, the toggle returns true and flips liked at once. The server gets the like
        // later, hence the wait.
        assertTrue(new SApiBase(mAct).todayToggleLike(mAct, today));
        assertTrue(today.liked);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return mServer.getLike(7, "42") != null;
            }
        });
        assertTrue(mServer.getLike(7, "42"));

        signIn(0);
        // Signed out, it returns false, leaves liked as it was and starts SLoginActivity.
        assertFalse(new SApiBase(mAct).todayToggleLike(mAct, today));
        assertTrue(today.liked);
        assertEquals(SLoginActivity.class.getName(),
                shadowOf(mAct).getNextStartedActivity().getComponent().getClassName());
    }
}
