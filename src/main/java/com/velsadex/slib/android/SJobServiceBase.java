package com.velsadex.slib.android;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.util.Log;

/**
 * A periodic job whose work is done by the EventHandler given to schedule(). The handler cannot
 * travel inside a JobInfo, so it is kept in a static field: a job that runs in a new process,
 * before anyone has called schedule() there, does nothing.
 */
public class SJobServiceBase extends JobService {
    private static final String TAG = "SJobServiceBase";
    private static final boolean DEBUG = false;

    /** The shortest period JobScheduler allows from Android 7. */
    private static final long PERIOD_MS = 15 * 60 * 1000L;

    private static EventHandler sEventHandler;

    public interface EventHandler {
        void onStart(Context context);

        void onStop();
    }

    /**
     * Schedules (or replaces) the periodic job jobId run by serviceClass; true on success.
     */
    protected static boolean schedule(Context context, int jobId, Class<?> serviceClass,
                                      EventHandler eventHandler) {
        sEventHandler = eventHandler;
        JobScheduler js = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        JobInfo info = new JobInfo.Builder(jobId, new ComponentName(context, serviceClass))
                .setPeriodic(PERIOD_MS)
                .setPersisted(false)
                .build();
        int ret = js.schedule(info);
        log("schedule " + jobId + ": " + ret);
        return ret == JobScheduler.RESULT_SUCCESS;
    }

    /**
     * The handler works synchronously, so the job is finished on return (false).
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        log("onStartJob " + params.getJobId());
        if (sEventHandler != null) {
            sEventHandler.onStart(this);
        }
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        if (sEventHandler != null) {
            sEventHandler.onStop();
        }
        return false;
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
