/*
 * Wraps the account data-sync and like requests that go to the server through the host's SHttpApi.
 * Each request reloads the saved account and sends the id, token, group id and package name along
 * with its own parameters. It also names a private response class for the reply to be parsed into,
 * and its callback unpacks that class and hands plain values to the caller's handler. The
 * constructors fill the shared fields every request reads, so a null host leaves httpApi null and
 * each request then returns at once without calling its handler.
 */
package com.velsadex.slib.platform;

import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.info.SAppInfo;
import com.velsadex.slib.info.SUserAcc;
import com.velsadex.slib.login.SLoginActivity;
import com.velsadex.slib.utils.SHttpApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SApiBase {
    private static final String TAG = "SApiBase";
    private static final boolean DEBUG = true;

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }

    /**
     * With this constructor mLooper stays null, and that null is passed to every post.
     */
    public SApiBase(SActivityBase host) {
        if (host != null) {
            httpApi = host.httpApi;
            gid = SAppInfo.getGroupId(host);
            pkg = host.getApplicationInfo().packageName;
        }
    }

    /**
     * Same setup as the other constructor, but every post is given this looper.
     */
    public SApiBase(SActivityBase host, Looper looper) {
        if (host != null) {
            httpApi = host.httpApi;
            gid = SAppInfo.getGroupId(host);
            pkg = host.getApplicationInfo().packageName;
        }
        mLooper = looper;
    }

    /**
     * Receives the server timestamp, or 0 when the call fails or the reply carries no body.
     */
    public interface TimestampRespHandler {
        void respHandler(int timestamp);
    }
    /**
     * A null reply reaches onDone without calling the handler, so the handler may never run.
     */
    public void getTimestamp(TimestampRespHandler handler) {
        if (httpApi == null) return;
        userAcc.load();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", gid);
        params.put("pkg", pkg);
        httpApi.post("userData/timestamp", params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiGetTimestamp.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    ApiGetTimestamp r = (ApiGetTimestamp)resp;
                    int timestamp = 0;
                    if (r.body != null) {
                        timestamp = r.body.timestamp;
                    }
                    if (handler != null) {
                        handler.respHandler(timestamp);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err "+err+" "+msg);
                if (handler != null) {
                    handler.respHandler(0);
                }
            }
        });
    }

    /**
     * Receives the server's epoch and record total for one database, both 0 after an error or a
     * body-less reply.
     */
    public interface UserDataSyncRespHandler {
        void respHandler(int epoch, int total);
    }
    /**
     * Sends the caller's epoch for db_name; as in getTimestamp, a null reply calls nothing.
     */
    public void sync(String db_name, int epoch, UserDataSyncRespHandler handler) {
        if (httpApi == null) return;
        userAcc.load();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", gid);
        params.put("pkg", pkg);
        params.put("db_name", db_name);
        params.put("epoch", ""+epoch);
        httpApi.post("userData/sync", params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiUserDataSync.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    ApiUserDataSync r = (ApiUserDataSync)resp;
                    int epoch = 0;
                    int total = 0;
                    if (r.body != null) {
                        epoch = r.body.epoch;
                        total = r.body.total;
                    }
                    if (handler != null) {
                        handler.respHandler(epoch, total);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err "+err+" "+msg);
                if (handler != null) {
                    handler.respHandler(0, 0);
                }
            }
        });
    }

    /**
     * getRecordArray must return at least num non-null records, because each slot is used to
     * decode its own replacement.
     */
    public interface UserDataPullRespHandler {
        SRecord[] getRecordArray(int num);
        void respHandler(SRecord[] record);
    }
    /**
     * Asks for up to total records starting at start. On error and for an empty body the handler
     * gets null.
     */
    public void pull(String db_name, int epoch, int start, int total, UserDataPullRespHandler handler) {
        if (httpApi == null) return;
        userAcc.load();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", gid);
        params.put("pkg", pkg);
        params.put("db_name", db_name);
        params.put("epoch", ""+epoch);
        params.put("start", ""+start);
        params.put("total", ""+total);
        httpApi.post("userData/pull", params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiUserPullSync.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                // A null reply calls nothing, unlike an error, which reports null.
                if (resp != null) {
                    ApiUserPullSync r = (ApiUserPullSync)resp;
                    if (r.body != null && r.body.length > 0 && handler != null) {
                        // Example: a body of 3 items asks for an array of 3, then slot i becomes
                        // records[i].decode of item i's JSON, so the handler gets back the same
                        // array with decoded entries.
                        SRecord[] records = handler.getRecordArray(r.body.length);
                        for (int i = 0; i < r.body.length; i++) {
                            ApiUserPullSync.Item item = r.body[i];
                            records[i] = records[i].decode(item.item_json);
                        }
                        handler.respHandler(records);
                    } else if (handler != null) {
                        handler.respHandler(null);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err "+err+" "+msg);
                if (handler != null) {
                    handler.respHandler(null);
                }
            }
        });
    }

    public interface UserDataPushRespHandler {
        void respHandler(int epoch);
    }
    /**
     * One pushed record as it is serialized into the list parameter; the field names become the
     * JSON keys.
     */
    private class PushItem {
        int rid;
        String flag;
        String json;
    }
    /**
     * Returns with no request and no callback when the list is null or empty; null entries are
     * skipped, so a list holding only nulls still posts an empty JSON array.
     */
    public void push(String db_name, List<SRecord> recordList, UserDataPushRespHandler handler) {
        if (httpApi == null || recordList == null || recordList.size() <= 0) return;
        List<PushItem> pushItemList = new ArrayList<>();
        for (SRecord record : recordList) {
            if (record == null) continue;
            PushItem pushItem = new PushItem();
            pushItem.rid = record.id;
            pushItem.flag = record.flag;
            pushItem.json = "";
            // Record content is encoded only when a handler is given; otherwise json stays an
            // empty string.
            if (handler != null) {
                pushItem.json = record.encode();
            }
            pushItemList.add(pushItem);
        }
        Gson gson = new Gson();
        userAcc.load();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", gid);
        params.put("pkg", pkg);
        params.put("db_name", db_name);
        // Gson writes the array as a JSON array of objects with rid, flag and json keys.
        params.put("list", gson.toJson(pushItemList.toArray()));
        httpApi.post("userData/push", params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return ApiUserDataPush.class;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
                if (resp != null) {
                    ApiUserDataPush r = (ApiUserDataPush)resp;
                    int epoch = 0;
                    if (r.body != null) {
                        epoch = r.body.epoch;
                    }
                    // The handler gets the server epoch, or 0 after an error or a body-less reply.
                    if (handler != null) {
                        handler.respHandler(epoch);
                    }
                }
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err "+err+" "+msg);
                if (handler != null) {
                    handler.respHandler(0);
                }
            }
        });
    }

    /**
     * Returns false without a request when httpApi or today is null, or when no one is signed in
     * (id 0), in which case the login screen is started instead.
     */
    public boolean todayToggleLike(SActivityBase host, SToday today) {
        if (httpApi == null || today == null) return false;
        userAcc.load();
        if (userAcc.id == 0) {
            SLoginActivity.startActivityForResult(host);
            return false;
        }
        // The flag flips locally before posting and the new value is sent as "true" or "false";
        // the reply is only logged, so liked keeps its new value whatever the server answers.
        today.liked = !today.liked;
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + userAcc.id);
        params.put("token", userAcc.token);
        params.put("gid", gid);
        params.put("pkg", pkg);
        params.put("nid", ""+today.id);
        params.put("like", ""+today.liked);
        httpApi.post("todays/like", params, null, mLooper, new SHttpApi.Callback() {
            @Override
            public Class<?> getParseClass() {
                return null;
            }

            @Override
            public void onDone(SHttpApi.Resp resp) {
                log("onDone resp ");
            }

            @Override
            public void onError(int err, String msg) {
                log("onError err "+err+" "+msg);
            }
        });
        // True means the request was handed to httpApi, not that the server accepted it.
        return true;
    }

    /**
     * Timestamp reply: a body object holding one int.
     */
    private class ApiGetTimestamp extends SHttpApi.Resp {
        _Body body;
        class _Body {
            int timestamp;
        }
    }

    private class ApiUserDataSync extends SHttpApi.Resp {
        _Body body;
        class _Body {
            int epoch;
            int total;
        }
    }

    /**
     * Pull reply: body is an array of rows, of which onDone reads only item_json.
     */
    private class ApiUserPullSync extends SHttpApi.Resp {
        Item[] body;
        class Item {
            int epoch;
            int usr_id;
            String db_name;
            int rid;
            String flag;
            String item_json;
        }
    }

    private class ApiUserDataPush extends SHttpApi.Resp {
        _Body body;
        class _Body {
            int epoch;
        }
    }

    /**
     * Null when the object was built with a null host; every request checks it first.
     */
    protected SHttpApi httpApi;
    /**
     * Reloaded at the start of each request, so the current id and token are sent.
     */
    protected SUserAcc userAcc = new SUserAcc();
    protected String gid;
    protected String pkg;
    private Looper mLooper;

}
