/*
 * Holds the user's cycle and notification settings and syncs them with a server as JSON through
 * Gson. load copies the local Configs values in. upload stamps the current epoch time and posts
 * them with the account's id and token. save writes a received copy back to Configs only when its
 * timestamp is newer than the last sync. accParamsUpdated chooses between these: an empty or
 * timestamp-less server copy triggers an upload of local settings, and any other server copy is
 * saved.
 */
package com.velsadex.moonbook;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.utils.SDateTime;
import com.velsadex.slib.utils.SHttpApi;

import java.util.HashMap;

class Params {
    int timestamp;
    String version;
    int curState;
    int periodDuration;
    int periodCircle;
    boolean needNotifyPeriod;
    boolean needNotifyAntiPreg;
    boolean needNotifyEggDay;

    Params() {

    }

    /**
     * Any exception while parsing or copying, such as a null parse result reaching copy, leaves
     * every field at its default, so timestamp is 0 and isEmpty reports true.
     */
    Params(String json) {
        try {
            Gson gson = new Gson();
            copy(gson.fromJson(json, Params.class));
        } catch (Exception e) {
            log("Exception: " + e.getMessage());
        }
    }

    void copy(Params src) {
        timestamp = src.timestamp;
        version = src.version;
        curState = src.curState;
        periodDuration = src.periodDuration;
        periodCircle = src.periodCircle;
        needNotifyPeriod = src.needNotifyPeriod;
        needNotifyAntiPreg = src.needNotifyAntiPreg;
        needNotifyEggDay = src.needNotifyEggDay;
    }

    /**
     * Only a positive timestamp counts as real data, so freshly constructed params or params from
     * a failed parse are empty.
     */
    boolean isEmpty() {
        return (timestamp <= 0);
    }

    static void setVersion(SActivityBase a) {
        Configs.setParamsLastSyncVersion(SAppInfo.getVer(a));
    }

    static void upload(Context context) {
        if (context == null)
            return;

        SUserAcc userAcc = new SUserAcc();
        userAcc.load();
        if ((userAcc.id <= 0) || (userAcc.token == null) || userAcc.token.isEmpty())
            return;

        Gson gson = new Gson();
        HashMap<String, String> data = new HashMap<>();
        data.put("id", "" + userAcc.id);
        data.put("token", userAcc.token);
        String gid = SAppInfo.getGroupId(context);
        data.put("gid", gid);
        String id = context.getApplicationInfo().packageName;
        data.put("pkg", id);
        Params params = new Params();
        // load fills the settings but not version, so version stays null here.
        params.load();
        params.timestamp = SDateTime.getEpochTime();
        // The new timestamp is recorded as the last sync before the post is even sent. A later
        // save of a server copy carrying this timestamp or an older one is then ignored.
        Configs.setParamsLastSyncTimestamp(params.timestamp);
        data.put("params", gson.toJson(params));
        SHttpApi api = new SHttpApi("https://api.sample.example/api/");
        api.post("groups/setparams", data, new SHttpApi.Callback() {
            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
            }

            @Override
            public void onError(int err, String errDesc) {
                log("onError err " + err + " " + errDesc);
                // For this error code, save is called on a freshly constructed SUserAcc. No other
                // error changes any state.
                if (err == 100007) {
                    new SUserAcc().save();
                }
            }

            @Override
            public Class<?> getParseClass() {
                return null;
            }
        });
    }

    void load() {
        curState = Configs.getCurState();
        periodDuration = Configs.getPeriodDuration();
        periodCircle = Configs.getPeriodCircle();
        needNotifyPeriod = Configs.needNotifyPeriod();
        needNotifyAntiPreg = Configs.needNotifyAntiPreg();
        needNotifyEggDay = Configs.needNotifyEggDay();
    }

    void save() {
        // Only strictly newer timestamps pass. With a last sync of 1000, an incoming 1000 is
        // skipped, while 1001 is applied and becomes the new last sync.
        int last = Configs.getParamsLastSyncTimestamp();
        if (timestamp > last) {
            Configs.setCurState(curState);
            Configs.setPeriodDuration(periodDuration);
            Configs.setPeriodCircle(periodCircle);
            Configs.setNotifyPeriod(needNotifyPeriod);
            Configs.setNotifyAntiPreg(needNotifyAntiPreg);
            Configs.setNotifyEggDay(needNotifyEggDay);
            Configs.setParamsLastSyncVersion(version);
            Configs.setParamsLastSyncTimestamp(timestamp);
        }
    }

    static void accParamsUpdated(SActivityBase a, String saveParams) {
        if ((saveParams != null) && !saveParams.isEmpty()) {
            Params params = new Params(saveParams);
            if (params.isEmpty()) {
                setVersion(a);
                upload(a);
            } else
                params.save();
        } else {
            setVersion(a);
            upload(a);
        }
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "Params";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
