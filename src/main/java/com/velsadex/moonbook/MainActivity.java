/*
 * Runs the app's four-tab main screen (home, record, statistics, me) and keeps it in step with the
 * clock. onFrameworkCreate configures the tab framework, schedules the notification job and
 * creates the alarm service, which onResume and onDestroy later start and stop, so it must run
 * first. A receiver registered in onResume listens for time ticks, time and date changes and the
 * alarm service's minute tick. On these it refreshes the visible page when the depoch moves and
 * runs the notification check. mTargetDepoch is a hand-off value set by scrollToRecordToday, read
 * through getTargetDepoch and reset to -1 by clrTargetDepoch.
 */
package com.velsadex.moonbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;

import com.velsadex.slib.activity.tab.STabActivityBase;
import com.velsadex.slib.activity.tab.STabFragmentBase;
import com.velsadex.slib.activity.tab.STabPageInfo;
import com.velsadex.slib.ad.activity.ad.SAdActivity;
import com.velsadex.slib.android.SAlarmService;
import com.velsadex.slib.android.SBuild;
import com.velsadex.slib.android.SJobServiceBase;
import com.velsadex.slib.android.SService;
import com.velsadex.slib.platform.SRedDotManager;
import com.velsadex.slib.utils.SDateTime;

import java.lang.ref.WeakReference;

public class MainActivity extends STabActivityBase {
    private static final String TAG = "MainActivity";
    private static final boolean DEBUG = false;

    public static final int REQUEST_CODE_SYMPTOM = 20001;

    private SAlarmService mAlarmService;
    private BasicReceiver mBasicReceiver;
    /**
     * Depoch taken at the last resume or day change; each time tick compares the current depoch
     * against it to decide whether the page needs a refresh.
     */
    private int mCurDepoch = 0;
    /**
     * -1 means no pending target; scrollToRecordToday writes 0 here.
     */
    private int mTargetDepoch = -1;

    @Override
    protected STabPageInfo[] onFrameworkCreate(Bundle savedInstanceState) {
        autoQueryStatInterval = 120;
        isMainActivity = true;
        adActivityClass = SAdActivity.class;
        needNotificationPermission = true;
        centerHeader = true;
        gradientHeader = true;
        // Index 3 is the "me" page built below, so the FAQ red dot is tied to that tab.
        faqRedDotPageIndex = 3;

        // Must run before onResume, which calls start on the alarm service created in here.
        initServices();
        DataController.getInstance(this);

        // Array order fixes each tab's index and must match the switch in getSTabPage; page 3 is
        // the only one with no top button resource.
        STabPageInfo[] infos = new STabPageInfo[4];
        infos[0] = new STabPageInfo();
        infos[0].titleResId = R.string.app_name;
        infos[0].titleColorResId = R.color.colorPrimary;
        infos[0].pageBgIconResId = R.drawable.img_tab_homepage_d;
        infos[0].pageHiIconResId = R.drawable.img_tab_homepage_h;
        infos[0].tabNameResId = R.string.main_page;
        infos[0].pageTopBtnResId = R.drawable.icon_share;

        infos[1] = new STabPageInfo();
        infos[1].titleResId = R.string.record_title;
        infos[1].titleColorResId = R.color.colorPrimary;
        infos[1].pageBgIconResId = R.drawable.img_tab_record_d;
        infos[1].pageHiIconResId = R.drawable.img_tab_record_h;
        infos[1].tabNameResId = R.string.record;
        infos[1].pageTopBtnResId = R.drawable.img_today;

        infos[2] = new STabPageInfo();
        infos[2].titleResId = R.string.data_stat;
        infos[2].titleColorResId = R.color.colorPrimary;
        infos[2].pageBgIconResId = R.drawable.img_tab_stat_d;
        infos[2].pageHiIconResId = R.drawable.img_tab_stat_h;
        infos[2].tabNameResId = R.string.stat;
        infos[2].pageTopBtnResId = R.drawable.icon_share;

        infos[3] = new STabPageInfo();
        infos[3].titleResId = R.string.me;
        infos[3].titleColorResId = R.color.colorPrimary;
        infos[3].pageBgIconResId = R.drawable.img_tab_me_d;
        infos[3].pageHiIconResId = R.drawable.img_tab_me_h;
        infos[3].tabNameResId = R.string.me;

        return infos;
    }

    @Override
    protected STabFragmentBase getSTabPage(int index) {
        // Only indices 0 to 3 give a page, matching the four infos from onFrameworkCreate; any
        // other index returns null.
        switch(index) {
            case 0:
                return new PageHome();
            case 1:
                return new PageRecord();
            case 2:
                return new PageStat();
            case 3:
                return new PageMe();
            default:
                return null;
        }
    }

    @Override
    protected void onResume() {
        // Taken on every resume so the ticks that follow compare against the current value, not
        // one from before the pause.
        mCurDepoch = SDateTime.getDepoch(0);

        registerBasicReceiver();
        mAlarmService.start();

        super.onResume();

        // The guide check runs after super.onResume, and only while the base class's
        // isOnResumeFinished flag is still false.
        if (!isOnResumeFinished)
            GuideActivity.check(this);
    }

    @Override
    protected void onDestroy() {
        // The receiver goes first because its tick handling calls start on the alarm service,
        // which would undo the stop below.
        unregisterBasicReceiver();
        mAlarmService.stop();
        super.onDestroy();
    }

    void scrollToRecordToday() {
        // Page 1 is the record tab; the target stays at 0 until clrTargetDepoch sets it back to
        // -1.
        mTargetDepoch = 0;
        scrollToPage(1);
    }

    int getTargetDepoch() {
        return mTargetDepoch;
    }

    void clrTargetDepoch() {
        mTargetDepoch = -1;
    }

    void rdmRegister(int resId) {
        // Ties the given view resource to the FAQ red-dot code in the base class's red-dot
        // manager.
        rdm.register(SRedDotManager.RED_DOT_CODE_FAQ, resId);
    }

    private void registerBasicReceiver() {
        // Registered once; it stays until onDestroy unregisters it.
        if (mBasicReceiver != null)
            return;
        mBasicReceiver = new BasicReceiver(this);
        // ACTION_TIME_TICK reaches only receivers registered at run time, which is why this
        // receiver is registered in code and not declared statically.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(SAlarmService.ACTION_MINUTE_TICK);
        registerReceiver(mBasicReceiver, filter);
    }

    private void unregisterBasicReceiver() {
        // The null check makes repeat calls harmless, and clearing the field lets the next
        // registerBasicReceiver create and register a new receiver.
        if (mBasicReceiver != null) {
            unregisterReceiver(mBasicReceiver);
            mBasicReceiver = null;
        }
    }

    private void initServices() {
        // Job scheduling is only tried on Lollipop and later; older systems only get an error log.
        if (SBuild.isLollipop()) {
            if (!NotifyJobService.schedule(this, new SJobServiceBase.EventHandler() {
                @Override
                public void onStart(Context context) {
                    // If the named service is already running, the job only writes a debug log;
                    // otherwise the job runs the notification check itself.
                    if (SService.isRunning(context, "com.velsadex.moonbook.MainService"))
                        log("Service com.velsadex.moonbook.MainService is running.");
                    else
                        DataController.checkForNotification(context);
                }

                @Override
                public void onStop() {
                }
            })) {
                // A false result from schedule is only logged, and startup goes on.
                log("系统未能初始化JobScheduler！");
            }
        } else {
            Log.e(TAG, "系统不支持JobScheduler！");
        }

        // Created on every system version, because onResume, onDestroy and the receiver call it
        // without a version check.
        mAlarmService = new SAlarmService(this);
    }

    private static void log(final String msg) {
        // DEBUG is a compile-time false, so these debug logs stay silent unless it is changed.
        if (DEBUG)
            Log.d(TAG, msg);
    }

    private class BasicReceiver extends BroadcastReceiver {
        /**
         * The weak reference lets onReceive notice that the activity is gone and return without
         * work.
         */
        private WeakReference<MainActivity> mRef;

        BasicReceiver(MainActivity activity) {
            mRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without an action are ignored.
            if ((intent == null) || (intent.getAction() == null))
                return;

            MainActivity activity = mRef.get();
            if (activity == null)
                return;

            switch(intent.getAction()) {
                case Intent.ACTION_TIME_TICK:
                    // Refresh only when the day has changed
                    int depoch = SDateTime.getDepoch(0);
                    // Ticks that return the same depoch only restart the alarm service; the first
                    // tick with a new value stores it and refreshes the current page.
                    if (depoch != mCurDepoch) {
                        mCurDepoch = depoch;
                        activity.updateCurrentPage();
                    }
                    // Runs on every tick, whether or not the page was refreshed.
                    mAlarmService.start();
                    break;

                case Intent.ACTION_TIME_CHANGED:
                case Intent.ACTION_DATE_CHANGED:
                    // A clock or date change refreshes the page at once, without the depoch
                    // comparison.
                    activity.updateCurrentPage();
                    break;

                case SAlarmService.ACTION_MINUTE_TICK:
                    // Each minute tick from the alarm service starts the service again and then
                    // runs DataController's notification check.
                    mAlarmService.start();
                    DataController.checkForNotification(activity);
                    break;
            }
        }
    }
}
