/*
 * Stand-in for the app's API server, which is not part of this build. It answers in memory what
 * SHttpApi posts (form fields to /api/<path>, reply {"err":0,"msg":"","body":...}): settings per
 * account, per-account user-data records with epochs, and likes.
 * Run: java -cp <classes>:<gson jar> apiserver.ApiServer <port>   (binds 127.0.0.1)
 */
package apiserver;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiServer {
    private static final boolean DEBUG = false;
    private static final String PREFIX = "/api/";
    private static final int ERR_TOKEN_INVALID = 100007;
    private static final int ERR_UNKNOWN_API = 100404;

    /**
     * A stored user-data record, in the form userData/pull sends it.
     */
    public static class Item {
        public int epoch;
        public long usr_id;
        public String db_name;
        public int rid;
        public String flag;
        public String item_json;
    }

    private static class PushItem {
        int rid;
        String flag;
        String json;
    }

    private static class ApiException extends Exception {
        final int mErr;

        ApiException(int err, String msg) {
            super(msg);
            mErr = err;
        }
    }

    private final Gson mGson = new Gson();
    private final HttpServer mServer;
    /** account id -> current token */
    private final Map<Long, String> mTokens = new HashMap<>();
    /** account id -> settings JSON */
    private final Map<Long, String> mParams = new HashMap<>();
    /** "id/db_name" -> (rid -> record) */
    private final Map<String, Map<Integer, Item>> mRecords = new HashMap<>();
    /** "id/nid" -> liked */
    private final Map<String, Boolean> mLikes = new HashMap<>();
    private int mLastEpoch;

    private ApiServer(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext(PREFIX, new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
        mServer.start();
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free port (see getPort).
     */
    public static ApiServer start(int port) throws IOException {
        return new ApiServer(port);
    }

    public int getPort() {
        return mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** The settings JSON stored for an account, null when none. */
    public synchronized String getParams(long id) {
        return mParams.get(id);
    }

    /** The records stored for an account and db_name, ordered by epoch. */
    public synchronized List<Item> getRecords(long id, String dbName) {
        return sorted(id, dbName);
    }

    /** The last like state sent for an account and item id, null when none. */
    public synchronized Boolean getLike(long id, String nid) {
        return mLikes.get(id + "/" + nid);
    }

    public static void main(String[] args) throws IOException {
        ApiServer server = start(Integer.parseInt(args[0]));
        System.out.println("ApiServer listening on http://127.0.0.1:" + server.getPort() + PREFIX);
    }

    private void serve(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring(PREFIX.length());
        Map<String, String> form = parseForm(readAll(ex.getRequestBody()));
        JsonObject reply = new JsonObject();
        try {
            Object body = handle(path, form);
            reply.addProperty("err", 0);
            reply.addProperty("msg", "");
            reply.add("body", mGson.toJsonTree(body));
        } catch (ApiException e) {
            reply.addProperty("err", e.mErr);
            reply.addProperty("msg", e.getMessage());
        }
        log(path + " " + form + " -> " + reply);
        byte[] out = reply.toString().getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    /**
     * Every request names an account by id and token. "groups/getparams" is the stand-in
     * sign-in: it makes the given token the account's current one. Any other request registers
     * the token of an unknown account and must otherwise carry the current token.
     */
    private synchronized Object handle(String path, Map<String, String> f) throws ApiException {
        long id = parseLong(f.get("id"));
        String token = f.get("token");
        if (id <= 0 || token == null || token.isEmpty()) {
            throw new ApiException(ERR_TOKEN_INVALID, "token invalid");
        }
        if (path.equals("groups/getparams") || !mTokens.containsKey(id)) {
            mTokens.put(id, token);
        } else if (!mTokens.get(id).equals(token)) {
            throw new ApiException(ERR_TOKEN_INVALID, "token invalid");
        }
        String db = f.get("db_name");
        Map<String, Object> body = new LinkedHashMap<>();
        switch (path) {
            case "groups/setparams":
                mParams.put(id, f.get("params"));
                return body;
            case "groups/getparams":
                return mParams.containsKey(id) ? mParams.get(id) : "";
            case "userData/timestamp":
                body.put("timestamp", now());
                return body;
            case "userData/sync": {
                int epoch = (int) parseLong(f.get("epoch"));
                int max = 0;
                int total = 0;
                for (Item item : sorted(id, db)) {
                    max = Math.max(max, item.epoch);
                    if (item.epoch > epoch) total++;
                }
                body.put("epoch", max);
                body.put("total", total);
                return body;
            }
            case "userData/pull": {
                int epoch = (int) parseLong(f.get("epoch"));
                List<Item> newer = new ArrayList<>();
                for (Item item : sorted(id, db)) {
                    if (item.epoch > epoch) newer.add(item);
                }
                int start = Math.min((int) parseLong(f.get("start")), newer.size());
                int end = Math.min(start + (int) parseLong(f.get("total")), newer.size());
                return new ArrayList<>(newer.subList(start, end));
            }
            case "userData/push": {
                // One push is one new epoch: at least the current time in seconds, so clients can
                // compare it with their records' update times, and always above the last one.
                mLastEpoch = Math.max(now(), mLastEpoch + 1);
                Map<Integer, Item> stored = mRecords.get(id + "/" + db);
                if (stored == null) {
                    stored = new HashMap<>();
                    mRecords.put(id + "/" + db, stored);
                }
                for (PushItem p : mGson.fromJson(f.get("list"), PushItem[].class)) {
                    Item item = new Item();
                    item.epoch = mLastEpoch;
                    item.usr_id = id;
                    item.db_name = db;
                    item.rid = p.rid;
                    item.flag = p.flag;
                    item.item_json = p.json;
                    stored.put(p.rid, item);
                }
                body.put("epoch", mLastEpoch);
                return body;
            }
            case "todays/like":
                mLikes.put(id + "/" + f.get("nid"), Boolean.parseBoolean(f.get("like")));
                return body;
            default:
                throw new ApiException(ERR_UNKNOWN_API, "unknown api " + path);
        }
    }

    private List<Item> sorted(long id, String db) {
        Map<Integer, Item> stored = mRecords.get(id + "/" + db);
        List<Item> list = (stored == null) ? new ArrayList<Item>() : new ArrayList<>(stored.values());
        Collections.sort(list, new Comparator<Item>() {
            @Override
            public int compare(Item a, Item b) {
                return (a.epoch != b.epoch) ? Integer.compare(a.epoch, b.epoch) : Integer.compare(a.rid, b.rid);
            }
        });
        return list;
    }

    private static int now() {
        return (int) (System.currentTimeMillis() / 1000L);
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        int n;
        while ((n = in.read(b)) > 0) {
            buf.write(b, 0, n);
        }
        return buf.toString("UTF-8");
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> form = new HashMap<>();
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = (eq < 0) ? pair : pair.substring(0, eq);
            String value = (eq < 0) ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return form;
    }

    private static void log(String msg) {
        if (DEBUG) System.out.println(msg);
    }
}
