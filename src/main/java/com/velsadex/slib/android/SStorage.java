package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.velsadex.slib.activity.SActivityBase;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Creates or opens a document through the system document picker (Storage Access Framework) and
 * streams its bytes through an EventHandler. The host passes its onActivityResult, onPause and
 * onDestroy on. The I/O runs on the calling (main) thread, because the callbacks touch the UI.
 */
public class SStorage {
    private static final String TAG = "SStorage";
    private static final boolean DEBUG = false;

    private static final int REQUEST_CODE_CREATE = 0x7110;
    private static final int REQUEST_CODE_OPEN = 0x7111;

    /** Upper bound offered to getWriteBytes per call. */
    private static final int MAX_WRITE_BYTES = 64 * 1024;

    private SActivityBase mHost;
    /** Handler of the request waiting for the picker's result, if any. */
    private EventHandler mHandler;

    /**
     * root is accepted for callers that have a view to cover; the synchronous I/O needs none.
     */
    public SStorage(SActivityBase host, ViewGroup root) {
        mHost = host;
    }

    public SActivityBase getHost() {
        return mHost;
    }

    /**
     * Lets the user pick where to create fileName, then writes getWriteBytes() into it until it
     * returns null.
     */
    public void createFile(String mimeType, String fileName, EventHandler handler) {
        Intent intent = new Intent(Intent.ACTION_CREATE_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_TITLE, fileName);
        start(intent, REQUEST_CODE_CREATE, handler);
    }

    /**
     * Lets the user pick a document, then hands its bytes to onReadBytes chunk by chunk.
     */
    public void openFile(String mimeType, EventHandler handler) {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeType);
        start(intent, REQUEST_CODE_OPEN, handler);
    }

    private void start(Intent intent, int requestCode, EventHandler handler) {
        mHandler = handler;
        mHost.startActivityForResult(intent, requestCode);
    }

    /**
     * Handles only this class's request codes. A cancelled pick ends the request silently.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE_CREATE && requestCode != REQUEST_CODE_OPEN) {
            return;
        }
        EventHandler handler = mHandler;
        mHandler = null;
        Uri uri = (data != null) ? data.getData() : null;
        log("onActivityResult " + requestCode + ", " + resultCode + ", " + uri);
        if (handler == null || resultCode != Activity.RESULT_OK || uri == null) {
            return;
        }
        try {
            if (requestCode == REQUEST_CODE_CREATE) {
                write(uri, handler);
            } else {
                read(uri, handler);
            }
        } catch (IOException e) {
            Log.w(TAG, "I/O failed on " + uri + ": " + e.getMessage());
            // onClosed is not called then: a partial read must not be restored.
            handler.onError(this, uri);
            return;
        }
        handler.onClosed(this);
    }

    private void write(Uri uri, EventHandler handler) throws IOException {
        OutputStream os = mHost.getContentResolver().openOutputStream(uri);
        if (os == null) {
            throw new IOException("no output stream");
        }
        try {
            handler.onOpened(this, uri);
            byte[] bytes;
            while ((bytes = handler.getWriteBytes(MAX_WRITE_BYTES)) != null) {
                os.write(bytes);
            }
        } finally {
            os.close();
        }
    }

    private void read(Uri uri, EventHandler handler) throws IOException {
        InputStream is = mHost.getContentResolver().openInputStream(uri);
        if (is == null) {
            throw new IOException("no input stream");
        }
        try {
            handler.onOpened(this, uri);
            byte[] buf = handler.getReadBuffer();
            int len;
            while ((len = is.read(buf)) != -1) {
                handler.onReadBytes(buf, len);
            }
        } finally {
            is.close();
        }
    }

    /**
     * The picker itself pauses the host, so a waiting request is kept here; it is only dropped
     * in onDestroy.
     */
    public void onPause() {
        log("onPause, pending: " + (mHandler != null));
    }

    public void onDestroy() {
        mHandler = null;
        mHost = null;
    }

    /**
     * Callbacks of one create or open request; all run on the thread that delivered the result.
     */
    public static abstract class EventHandler {
        /** The document is open; reading or writing follows. */
        protected void onOpened(SStorage storage, Uri uri) {
        }

        /** All bytes were written or read and the document is closed. */
        protected void onClosed(SStorage storage) {
        }

        /** Opening, reading or writing failed; onClosed does not follow. */
        protected void onError(SStorage storage, Uri uri) {
        }

        /** Next bytes to write (up to maxBytes is preferred); null ends the file. */
        protected byte[] getWriteBytes(int maxBytes) {
            return null;
        }

        /** Buffer that each read fills; its size caps len in onReadBytes. */
        protected byte[] getReadBuffer() {
            return new byte[4096];
        }

        /** The first len bytes of buf are the next chunk read. */
        protected void onReadBytes(byte[] buf, int len) {
        }
    }

    private static void log(String msg) {
        if (DEBUG) {
            Log.d(TAG, msg);
        }
    }
}
