/*
 * Each post call starts a new worker thread that sends the form fields and reads the reply, then
 * pulls err and msg out of the JSON. On success it turns the whole reply into the callback's parse
 * class with Gson. The result goes back through a Handler, so onDone or onError runs on the
 * looper's thread and not on the worker. request does the blocking HTTP work and throws on any
 * status other than 200, and post reports every such failure as err -1.
 */
package com.velsadex.slib.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Posts form fields to base URL + path on a worker thread and hands the JSON reply
 * {"err":int,"msg":String,"body":...} to a Callback on the given Looper (the main one when null).
 * A non-empty system property "slib.api.url" replaces the base URL.
 */
public class SHttpApi {
    private static final String TAG = "SHttpApi";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG) {
            Log.i(TAG, msg);
        }
    }

    private static final String PROP_API_URL = "slib.api.url";
    private static final int TIMEOUT_MS = 15000;

    /** Reply envelope; callers extend it with the body they expect. */
    public static class Resp {
    }

    public interface Callback {
        /** The Resp subclass the whole reply is parsed into, or null for none. */
        Class<?> getParseClass();

        void onDone(Resp resp);

        /** err is the server's error code, or -1 when the request or the parsing failed. */
        void onError(int err, String msg);
    }

    private final String mBaseUrl;

    public SHttpApi(String baseUrl) {
        // The property is read only here, so changing it later does not affect instances that
        // already exist.
        String url = System.getProperty(PROP_API_URL);
        mBaseUrl = (url != null && !url.isEmpty()) ? url : baseUrl;
    }

    public void post(String path, Map<String, String> params, Callback callback) {
        post(path, params, null, null, callback);
    }

    /**
     * @param arg3 unused (every caller passes null).
     */
    public void post(final String path, final Map<String, String> params, Object arg3, Looper looper,
                     final Callback callback) {
        // The Handler is made on the calling thread before the worker starts, and a null looper
        // means the main looper.
        final Handler handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                int err;
                String msg;
                Resp resp = null;
                try {
                    String reply = request(mBaseUrl + path, params);
                    JsonObject obj = JsonParser.parseString(reply).getAsJsonObject();
                    JsonElement e = obj.get("err");
                    // A missing or JSON-null err counts as 0, so a reply such as {"body":{}} goes
                    // to onDone; a missing msg becomes "".
                    err = (e == null || e.isJsonNull()) ? 0 : e.getAsInt();
                    e = obj.get("msg");
                    msg = (e == null || e.isJsonNull()) ? "" : e.getAsString();
                    if (err == 0) {
                        Class<?> cls = callback.getParseClass();
                        // Gson reads the full reply and not just body, so the subclass declares
                        // the body field itself; a class that is not a Resp fails the cast, which
                        // the catch reports as -1.
                        resp = (cls == null) ? new Resp() : (Resp) new Gson().fromJson(reply, cls);
                    }
                } catch (Exception ex) {
                    log("post " + path + ": " + ex);
                    // Network errors, non-200 status, bad JSON and parse failures all end here;
                    // String.valueOf turns a null exception message into "null".
                    err = -1;
                    msg = String.valueOf(ex.getMessage());
                }
                // The anonymous Runnable can only capture final locals, and err and msg are
                // assigned on two different paths.
                final int fErr = err;
                final String fMsg = msg;
                final Resp fResp = resp;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // A non-zero err from the server leaves resp null and only msg is passed
                        // on; onDone always gets a non-null resp.
                        if (fErr != 0) {
                            callback.onError(fErr, fMsg);
                        } else {
                            callback.onDone(fResp);
                        }
                    }
                });
            }
        }, TAG).start();
    }

    private static String request(String url, Map<String, String> params) throws Exception {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> p : params.entrySet()) {
            // For example, the fields a=1 and b="x y" become "a=1&b=x+y", in the map's iteration
            // order.
            if (form.length() > 0) form.append('&');
            form.append(URLEncoder.encode(p.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        byte[] body = form.toString().getBytes(StandardCharsets.UTF_8);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            // A fixed length sets Content-Length and streams the body without buffering; it must
            // be set before getOutputStream.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            int code = conn.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + code);
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            // Reads until read reports the end of the stream, then decodes the whole reply as
            // UTF-8.
            while ((n = in.read(b)) > 0) {
                buf.write(b, 0, n);
            }
            in.close();
            return new String(buf.toByteArray(), StandardCharsets.UTF_8);
        } finally {
            // Runs even when a step above throws, so the connection is released on every path.
            conn.disconnect();
        }
    }
}
