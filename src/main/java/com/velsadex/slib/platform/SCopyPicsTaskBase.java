/*
 * Drives a two-sided switcher that turns picture copying on or off through confirmation prompts,
 * then runs the chosen job as a delayed task on a background HandlerThread while a waiting window
 * is shown. The switcher listener leads into chained prompts. A confirmed prompt opens the waiting
 * window and stores an EventHandler in mEventHandler before start posts the worker task. When the
 * task runs, it sends MSG_COPY_FINISHED to CopyPicsHandler, which calls the stored onDone, and
 * that closes the window. Subclasses supply copyNext and removeNext, and onDestroy cancels the
 * pending task and stops the thread.
 */
package com.velsadex.slib.platform;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.widget.SImageSwitcher;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;
import com.velsadex.slib.widget.SWaitingWindow;

import java.lang.ref.WeakReference;

public abstract class SCopyPicsTaskBase {
    private static final String TAG = "SCopyPicsTaskBase";
    private static final boolean DEBUG = false;
    private static void log(String msg) {
    }

    /**
     * Activity used for strings and prompts; every prompt method returns without doing anything
     * when it is null.
     */
    private SActivityBase mHost;
    private SWaitingWindow mWaitingWindow;
    private SImageSwitcher mSwitcher;
    public interface SwitcherEventHandler {
        void onSwitchChanged(boolean checked);
    }
    private SwitcherEventHandler mSwitcherEventHandler;
    public interface EventHandler {
        void onDone();
    }
    /**
     * Callback for the current job. copyPics and removeCopiedPics each replace it, and the
     * finished message calls whichever one is stored when the message is handled, not when the job
     * started.
     */
    private EventHandler mEventHandler;
    private HandlerThread mWorkerThread;
    private Handler mWorkerHandler;
    /**
     * Only the most recently posted task is kept here, and it is the one onDestroy removes from
     * the queue.
     */
    private Runnable mWorkerTask;
    private Handler mFileHandler;

    private static final int MSG_COPY_STARTED = 1;
    private static final int MSG_COPY_FINISHED = 2;

    private CopyPicsHandler mCopyPicsHandler;

    /**
     * Built with the no-argument Handler constructor, so it is bound to the looper of the thread
     * that creates this object, and onDone runs there rather than on the worker thread. The weak
     * reference lets a pending message be dropped once the owner has been collected.
     */
    private static class CopyPicsHandler extends Handler {
        private WeakReference<SCopyPicsTaskBase> mRef;

        CopyPicsHandler(SCopyPicsTaskBase obj) {
            mRef = new WeakReference<>(obj);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (mRef == null)
                return;
            SCopyPicsTaskBase act = mRef.get();
            if (act == null)
                return;

            switch (msg.what) {
                case MSG_COPY_STARTED:
                    break;
                case MSG_COPY_FINISHED:
                    if (act.mEventHandler != null) {
                        act.mEventHandler.onDone();
                    }
                    break;
            }
        }
    }

    public SCopyPicsTaskBase(SActivityBase host, ViewGroup container) {
        mHost = host;
        mCopyPicsHandler = new CopyPicsHandler(this);
        mWaitingWindow = new SWaitingWindow(container, 1);
    }

    public void setupSwitcher(SImageSwitcher switcher, SwitcherEventHandler handler) {
        // A null switcher leaves any earlier switcher and handler in place and installs no
        // listener.
        if (switcher == null) return;

        mSwitcher = switcher;
        mSwitcherEventHandler = handler;
        mSwitcher.setOnSideChangedListener(new SImageSwitcher.OnSideChangedListener() {
            @Override
            public void sideChanged(boolean isOnSideA) {
                // Side B asks to enable copying; side A first reports the switch as off, then asks
                // to remove copied pictures.
                if (!isOnSideA) {
                    askEnableCopyPics();
                } else {
                    if (mSwitcherEventHandler != null)
                        mSwitcherEventHandler.onSwitchChanged(false);
                    askStartRemovePics();
                }
            }
        });
    }

    public void onDestroy() {
        // Clearing both fields makes a later start build a fresh thread and handler instead of
        // posting to a looper that has quit. quitSafely still delivers messages that are already
        // due before the looper stops.
        if (mWorkerHandler != null) {
            mWorkerHandler.removeCallbacks(mWorkerTask);
            mWorkerHandler = null;
        }
        if (mWorkerThread != null) {
            mWorkerThread.quitSafely();
            mWorkerThread = null;
        }
    }

    private void askEnableCopyPics() {
        if (mHost == null) return;

        SPromptWindow pw = new SPromptWindow(mHost);
        pw.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        pw.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int clickedButton) {
                // Only ANSWER_BUTTON1 goes on to copying. Every close resyncs the switcher with the
                // stored setting, so a dismissed prompt sets it back.
                if (clickedButton == SPromptWindow.ANSWER_BUTTON1) {
                    if (mSwitcherEventHandler != null)
                        mSwitcherEventHandler.onSwitchChanged(true);
                    askStartCopyPics();
                }
                updateSwitcher();
            }
        });
        pw.open(SPromptWindow.TYPE_SIMPLE, mHost.getString(R.string.slib_copy_pic),
                mHost.getString(R.string.slib_copy_pic_hint));
    }

    private void askStartCopyPics() {
        if (mHost == null) return;

        SPromptWindow pw = new SPromptWindow(mHost);
        pw.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        pw.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int clickedButton) {
                // Only the first button starts the job; the onDone passed here closes the waiting
                // window once the finished message arrives.
                if (clickedButton == SPromptWindow.ANSWER_BUTTON1) {
                    String hint = mHost.getString(R.string.slib_plase_wait);
                    mWaitingWindow.open(mHost, hint);
                    copyPics(new EventHandler() {
                        @Override
                        public void onDone() {
                            mWaitingWindow.close();
                        }
                    });
                }
            }
        });
        pw.open(SPromptWindow.TYPE_SIMPLE, mHost.getString(R.string.slib_ask_start_copy_pic), null);
    }

    /**
     * Reached when the switcher moves to side A, after the switch has been reported off. Unlike
     * askEnableCopyPics, closing this prompt does not call updateSwitcher, so cancelling leaves
     * the switcher on side A.
     */
    private void askStartRemovePics() {
        if (mHost == null) return;

        SPromptWindow pw = new SPromptWindow(mHost);
        pw.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        pw.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int clickedButton) {
                if (clickedButton == SPromptWindow.ANSWER_BUTTON1) {
                    String hint = mHost.getString(R.string.slib_plase_wait);
                    mWaitingWindow.open(mHost, hint);
                    removeCopiedPics();
                }
            }
        });
        pw.open(SPromptWindow.TYPE_SIMPLE, mHost.getString(R.string.slib_ask_start_remove_pic),
                null);
    }

    /**
     * Sets the switcher from the stored setting: side B when copying is enabled, side A otherwise.
     * Does nothing until setupSwitcher has stored a switcher.
     */
    public void updateSwitcher() {
        if (mSwitcher != null) {
            if (SConfigsBase.needCopyPics()) {
                mSwitcher.setToSideB();
            } else {
                mSwitcher.setToSideA();
            }
        }
    }

    /**
     * Stores the handler before posting so the finished message can reach it; with a null handler,
     * completion produces no callback.
     */
    public void copyPics(EventHandler handler) {
        mEventHandler = handler;
        start();
    }

    /**
     * onDone closes the waiting window that askStartRemovePics opened.
     */
    private void removeCopiedPics() {
        mEventHandler = new EventHandler() {
            @Override
            public void onDone() {
                mWaitingWindow.close();
            }
        };
        start();
    }

    private static class WorkerTask implements Runnable {
        private WeakReference<SCopyPicsTaskBase> mRef;

        WorkerTask(SCopyPicsTaskBase obj) {
            mRef = new WeakReference<>(obj);
        }

        @Override
        public void run() {
            if (mRef == null)
                return;
            SCopyPicsTaskBase pa = mRef.get();
            if (pa == null)
                return;

            // Runs on the worker thread after the delay and only hands completion back to
            // CopyPicsHandler; handleMessage does not read arg1 or arg2.
            Message.obtain(pa.mCopyPicsHandler, MSG_COPY_FINISHED, 0, 0).sendToTarget();
        }
    }

    protected abstract String copyNext(String callback);
    protected abstract String removeNext();

    public void start() {
        if (mWorkerThread == null) {
            // The thread is created once and reused by later calls until onDestroy clears it.
            mWorkerThread = new HandlerThread("scp");
            mWorkerThread.start();
        }

        // Each call makes a new Handler and task. The task is posted with a 2000 ms delay, so
        // onDone runs about two seconds after start.
        mWorkerHandler = new Handler(mWorkerThread.getLooper());
        mWorkerTask = new WorkerTask(this);
        mWorkerHandler.postDelayed(mWorkerTask, 2000);
    }
}
