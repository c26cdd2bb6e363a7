/*
 * Runs a repeating three-stage sync of one user data table through SApiBase on a background
 * HandlerThread: sync gets a record count for the last stored epoch, pull downloads that many
 * records in packets of at most SYNC_PACKET_SIZE, and push uploads local records and stores the
 * returned epoch. WorkerTask is a state machine on mState; each API reply sets the next state and
 * calls check to post the task again. Subclasses name the table and build, store and report
 * records through the abstract hooks. onStarted and onFinished arrive through SyncHandler, after
 * which the state returns to idle and a new round waits SYNC_CHECK_INTERVAL.
 */
package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SUserAcc;

import java.lang.ref.WeakReference;
import java.util.List;

public abstract class SSyncTaskBase {

    private static final boolean DEBUG = true;
    private static final String TAG = "SSyncTaskBase";

    private static void log(final String text) {
        if (!DEBUG) {
            return;
        }

        Log.i(TAG, text);
    }

    private static final int SYNC_PACKET_SIZE = 300;

    private static final int MSG_SYNC_STARTED               = 1;
    private static final int MSG_SYNC_FINISHED              = 2;

    /**
     * Milliseconds, as passed to postDelayed: 30 seconds between rounds and between retries.
     */
    private static final int SYNC_CHECK_INTERVAL            = 30000;

    private SActivityBase mHost;
    private SDCBase mDc;
    private SUserAcc mUserAcc;
    private SApiBase mApi;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    private WorkerTask mWorkerTask;
    private SyncHandler mSyncHandler;
    /**
     * Matched as strings in WorkerTask's switch; an unknown value falls to the default branch and
     * starts a sync.
     */
    private String mState = "idle";
    /**
     * volatile because check reads it on the worker thread as well as on the thread calling
     * release.
     */
    private volatile boolean mReleased;

    /**
     * Holds the task weakly and uses the looper of the thread that created it, so onStarted and
     * onFinished run there rather than on the worker thread.
     */
    private static class SyncHandler extends Handler {
        private WeakReference<SSyncTaskBase> mRef;
        SyncHandler(SSyncTaskBase p) {
            mRef = new WeakReference<>(p);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (mRef == null) {
                return;
            }
            SSyncTaskBase p = mRef.get();
            if (p == null) {
                return;
            }

            switch (msg.what) {
                case MSG_SYNC_STARTED:
                    p.onStarted(msg.arg1);
                    break;
                case MSG_SYNC_FINISHED:
                    p.onFinished();
                    // Resetting to idle before check makes the next round begin with a fresh sync
                    // instead of repeating finish.
                    p.mState = "idle";
                    p.check(SYNC_CHECK_INTERVAL);
                    break;
            }
        }
    }

    public SSyncTaskBase(final SActivityBase host, final SDCBase dc) {
        mHost = host;
        mDc = dc;
        mSyncHandler = new SyncHandler(this);
        mUserAcc = new SUserAcc();
        // The account is loaded only here; WorkerTask reads its id on every run and waits while it
        // is 0 or less.
        mUserAcc.load();
    }

    public void start() {
        mReleased = false;
        // An existing thread is reused, but the handler, SApiBase and WorkerTask are rebuilt on
        // every call and the task is posted at once.
        if (mWorkerThread == null) {
            mWorkerThread = new HandlerThread("SyncTask");
            mWorkerThread.start();
        }
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mApi = new SApiBase(mHost, mWorkerThread.getLooper());
        mWorkerTask = new WorkerTask(this);
        mWorkerHandler.post(mWorkerTask);
    }

    /**
     * Before start(), the delay is ignored and the task runs at once; after release() it does
     * nothing, so a reply or finish still pending then does not sync on.
     */
    public void check(final int delay) {
        if (mWorkerHandler == null || mWorkerTask == null) {
            if (!mReleased)
                start();
            return;
        }

        if (delay <= 0) {
            mWorkerHandler.post(mWorkerTask);
        } else {
            mWorkerHandler.postDelayed(mWorkerTask, delay);
        }
    }

    /**
     * Drops pending runs; quitSafely still delivers messages already due. A later start() starts a
     * new thread.
     */
    public void release() {
        mReleased = true;
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    /**
     * Pull cursor and total shared across a round's steps; sync resets both to 0 and its reply
     * sets mLen, while each pull reply advances mStart.
     */
    private int mStart;
    private int mLen;
    private class WorkerTask implements Runnable {
        private WeakReference<SSyncTaskBase> mRef;
        WorkerTask(SSyncTaskBase p) {
            mRef = new WeakReference<>(p);
        }
        @Override
        public void run() {
            if (mRef == null) {
                return;
            }
            final SSyncTaskBase task = mRef.get();
            if (task != null && task.mDc != null && task.mUserAcc.id > 0) {
                final long usrId = task.mUserAcc.id;
                // Read on every step, so the epoch that push stores is what the next round's sync
                // and pull send.
                final int last = task.mDc.syncGetLastEpoch(usrId);
                switch (task.mState) {
                    case "idle":
                    case "sync":
                    default:
                        task.mState = "sync";
                        mStart = 0;
                        mLen = 0;
                        final String dbname = task.getDbName();
                        if (dbname.isEmpty()) {
                            task.mState = "sync_done";
                            // With no table name, the later steps also find it empty and pass
                            // straight through to finish once this delayed run fires.
                            task.check(SYNC_CHECK_INTERVAL);
                            return;
                        }
                        log("SyncTask sync " + dbname + " last: " + last);
                        task.mApi.sync(dbname, last, new SApiBase.UserDataSyncRespHandler() {
                            @Override
                            public void respHandler(int epoch, int len) {
                                mLen = len;
                                log("SyncTask sync done " + len);
                                // arg1 carries the count to onStarted on SyncHandler's thread; the
                                // reply's epoch is not used.
                                Message.obtain(mSyncHandler, MSG_SYNC_STARTED, len, 0).sendToTarget();
                                task.mState = "sync_done";
                                task.check(0);
                            }
                        });
                        break;
                    case "sync_done":
                    case "pull":
                        task.mState = "pull";
                        final String pullDbname = task.getDbName();
                        if (pullDbname.isEmpty() || mLen <= 0 || mStart >= mLen) {
                            log("SyncTask no need to pull " + pullDbname + " start: " + mStart + " len: " + mLen);
                            task.mState = "pull_done";
                            task.check(0);
                            return;
                        }
                        // Example: with mLen 700, pulls request 300 from 0, 300 from 300, then 100
                        // from 600, after which mStart reaches 700 and the state moves to
                        // pull_done.
                        int pLen = mLen - mStart;
                        if (pLen > SYNC_PACKET_SIZE) {
                            pLen = SYNC_PACKET_SIZE;
                        }
                        log("SyncTask pull " + pullDbname + " last: " + last + " start: " + mStart + " len: " + pLen);
                        task.mApi.pull(pullDbname, last, mStart, pLen, new SApiBase.UserDataPullRespHandler() {
                            @Override
                            public SRecord[] getRecordArray(int size) {
                                log("SyncTask pull getRecordArray " + size);
                                return task.getRecordArray(size);
                            }

                            @Override
                            public void respHandler(SRecord[] arr) {
                                log("SyncTask pull done arr: " + (arr != null ? arr.length : 0));
                                if (arr != null) {
                                    task.onReceRecords(arr);
                                    // The cursor advances by the number of records returned, not
                                    // requested.
                                    mStart += arr.length;
                                }
                                if (arr == null || arr.length == 0) {
                                    // A failed or empty reply ends the round; the next one
                                    // starts over with sync after SYNC_CHECK_INTERVAL.
                                    task.mState = "idle";
                                    task.check(SYNC_CHECK_INTERVAL);
                                    return;
                                }

                                // Otherwise the state stays pull and check(0) fetches the next
                                // packet right away.
                                if (mStart >= mLen) {
                                    task.mState = "pull_done";
                                }

                                task.check(0);
                            }
                        });
                        break;
                    case "pull_done":
                    case "push":
                        task.mState = "push";
                        // The subclass chooses local records from last; an empty list or no table
                        // name skips straight to push_done.
                        final List<SRecord> list = task.getPushRecords(last);
                        String pushDbname = task.getDbName();
                        if (list == null || list.size() <= 0 || pushDbname.isEmpty()) {
                            log("SyncTask no need to push " + pushDbname);
                            task.mState = "push_done";
                            task.check(0);
                            return;
                        }
                        log("SyncTask push " + pushDbname + " list: " + list.size());
                        task.mApi.push(pushDbname, list, new SApiBase.UserDataPushRespHandler() {
                            @Override
                            public void respHandler(int epoch) {
                                log("SyncTask push done epoch: " + epoch);
                                task.mState = "push_done";
                                task.check(0);
                                // The reply's epoch becomes the user's stored sync point and is
                                // passed to updatePushRecords for the subclass.
                                task.mDc.syncSetLastEpoch(usrId, epoch);
                                task.updatePushRecords(epoch);
                            }
                        });
                        break;
                    case "push_done":
                    case "finish":
                        task.mState = "finish";
                        // Nothing is posted to the worker here; the loop resumes only when
                        // SyncHandler handles this message and calls check.
                        Message.obtain(mSyncHandler, MSG_SYNC_FINISHED, 0, 0).sendToTarget();
                        break;
                }
            } else {
                // Without a data source or a positive user id, the task only retries after
                // SYNC_CHECK_INTERVAL.
                if (task != null) {
                    task.check(SYNC_CHECK_INTERVAL);
                }
            }
        }
    }

    protected abstract String getDbName();
    /**
     * Called from the pull reply with the size SApiBase.pull asks for; onReceRecords later gets
     * each non-null packet.
     */
    protected abstract SRecord[] getRecordArray(final int size);
    protected abstract List<SRecord> getPushRecords(final int last);
    protected abstract void updatePushRecords(final int last);
    protected abstract void onReceRecords(final SRecord[] arr);
    protected abstract void onStarted(final int len);
    protected abstract void onFinished();
}
