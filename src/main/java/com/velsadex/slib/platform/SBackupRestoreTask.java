/*
 * Drives backup and restore of the records held by an SDCBase through a file the user picks with
 * SStorage. Backup pulls records in blocks of BACKUP_PACKAGE_SIZE, encrypts each one into a Base64
 * line with a code from SConfigsBase, and afterwards shows the last backup code. Restore gathers
 * the whole file into one byte array, decrypts every line with a code the user types, and replaces
 * the stored data only if all lines decrypt. The host activity forwards onPause, onDestroy and
 * onActivityResult here, and they are passed on to the SStorage instance.
 */
package com.velsadex.slib.platform;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.ViewGroup;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.android.SStorage;
import com.velsadex.slib.dialog.SInputCodeDlg;
import com.velsadex.slib.dialog.SOptionMenu;
import com.velsadex.slib.info.SConfigsBase;
import com.velsadex.slib.utils.SEncryption;
import com.velsadex.slib.widget.SOnWindowClosed;
import com.velsadex.slib.widget.SPromptWindow;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SBackupRestoreTask {
    private static final String TAG = "SBackupRestoreTask";
    private static final boolean DEBUG = false;

    private static void log(String s) {
        if (DEBUG) {
            Log.i(TAG, s);
        }
    }

    public interface EventHandler {
        void onDone();
    }

    public SBackupRestoreTask(SActivityBase host, ViewGroup root, SDCBase dc) {
        mHost = host;
        mStorage = new SStorage(host, root);
        mDc = dc;
    }

    public void onPause() {
        if (mStorage != null) {
            mStorage.onPause();
        }
    }

    public void onDestroy() {
        if (mStorage != null) {
            mStorage.onDestroy();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mStorage != null) {
            mStorage.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Menu rows by index: 0 backup, 1 restore (after asking for the code), 2 migrate pictures, and
     * 3, present only when a last backup code is saved, shows that code. The extra row raises the
     * dialog height from 230 to 280.
     */
    public void openBackupDialog() {
        List<SOptionMenu.Item> items = new ArrayList<>();
        SOptionMenu.Item item = new SOptionMenu.Item(R.string.slib_backup);
        item.font(15);
        items.add(item);
        item = new SOptionMenu.Item(R.string.slib_restore);
        item.font(15);
        items.add(item);
        item = new SOptionMenu.Item(R.string.slib_migrate_pictures);
        item.font(15);
        items.add(item);
        String code = SConfigsBase.getLastBackupCode();
        int h = 230;
        if (!code.isEmpty()) {
            h = 280;
            item = new SOptionMenu.Item(code);
            item.font(15);
            items.add(item);
        }
        if (mHost != null) {
            String title = mHost.getString(R.string.slib_backup_and_restore);
            SOptionMenu.showDialog(mHost, title, items, h, new SOptionMenu.OnEventListener() {
                @Override
                public void onClick(int index, int id) {
                    log("button: " + index + ", " + id);
                    if (index == 0) {
                        backup();
                    } else if (index == 1) {
                        showBackupCodeInputDlg(mHost, new SInputCodeDlg.EventHandler() {
                            @Override
                            public void onDone(String code) {
                                restore(code);
                            }
                        });
                    } else if (index == 2) {
                        migratePics();
                    } else {
                        tryClearBackupCode();
                    }
                }
            });
        }
    }

    private void backup() {
        // Reset so each backup starts from the first record.
        mStart = 0;
        if (mHost != null) {
            String filename = mHost.getApplicationInfo().packageName + ".backup";
            mStorage.createFile(DB_BACKUP_FILE_MIME, filename, new FileEventHandler() {
                @Override
                protected byte[] getWriteBytes(int maxBytes) {
                    if (mDc != null) {
                        List<String> backupList = mDc.backup(mStart, BACKUP_PACKAGE_SIZE);
                        if (backupList != null && backupList.size() > 0) {
                            String code = SConfigsBase.newBackupCode();
                            log("code: " + code);
                            StringBuilder sb = new StringBuilder();
                            // One Base64 line per record, each ended by the newline that restore
                            // splits on.
                            for (String s : backupList) {
                                sb.append(SEncryption.encryptBase64(s, code));
                                sb.append("\n");
                            }
                            mStart += backupList.size();
                            try {
                                return sb.toString().getBytes(StandardCharsets.UTF_8);
                            } catch (Exception e) {
                                log("Exception: " + e.getMessage());
                            }
                        }
                    }

                    // Null when mDc is missing, yields no records, or the bytes cannot be
                    // produced.
                    return null;
                }
            });
        }
    }

    private void restore(final String code) {
        // Cleared so bytes from an earlier restore do not mix into this one.
        mCont = null;
        mStorage.openFile(DB_BACKUP_FILE_MIME, new SStorage.EventHandler() {
            @Override
            protected byte[] getReadBuffer() {
                log("getReadBuffer");
                // Every read reuses this one 2048-byte buffer, so onReadBytes copies its contents
                // out before the next read.
                return mBuf;
            }

            @Override
            protected void onReadBytes(byte[] buf, int len) {
                log("onReadBytes " + len);
                if (buf != null && len > 0) {
                    int originLen;
                    // Bytes are appended rather than decoded per read, so a multi-byte UTF-8
                    // character split across two reads stays whole. Example: reads of 2048 and 100
                    // bytes leave mCont at 2148 bytes.
                    if (mCont == null) {
                        originLen = 0;
                        mCont = new byte[len];
                    } else {
                        originLen = mCont.length;
                        mCont = Arrays.copyOf(mCont, originLen + len);
                    }
                    System.arraycopy(buf, 0, mCont, originLen, len);
                }
            }

            @Override
            protected void onClosed(SStorage storage) {
                super.onClosed(storage);
                // When nothing was read, or a line does not decrypt with the code (a wrong code or
                // not a backup file), existing data is left untouched. String.split drops the
                // empty string after the final newline.
                if (mCont != null) {
                    String s = new String(mCont, StandardCharsets.UTF_8);
                    String[] data = s.split("\n");
                    for (int i = 0; i < data.length; i++) {
                        data[i] = SEncryption.decryptBase64(data[i], code);
                        if (data[i] == null)
                            return;
                    }
                    // clearAll runs before restore, so the result holds only the file's records
                    // rather than a merge with old data.
                    if (mDc != null) {
                        mDc.clearAll();
                        mDc.restore(data);
                    }
                }
            }
        });
    }

    private void migratePics() {
    }

    /**
     * Shows the saved code and clears it only when the first (OK) button closes the prompt; Cancel
     * keeps it.
     */
    private void tryClearBackupCode() {
        if (mHost == null) return;

        SPromptWindow pw = new SPromptWindow(mHost);
        pw.setupButtons(mHost.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT,
                mHost.getString(R.string.slib_cancel), SPromptWindow.BUTTON_DIMMED);
        pw.setOnWindowClosed(new SOnWindowClosed() {
            @Override
            public void onClosed(int answer) {
                if (answer == SPromptWindow.ANSWER_BUTTON1) {
                    SConfigsBase.clearLastBackupCode();
                }
            }
        });
        pw.open(SPromptWindow.TYPE_SIMPLE, mHost.getString(R.string.slib_ask_clear_backup_code),
                SConfigsBase.getLastBackupCode());
    }

    /**
     * Shows the last backup code as the prompt's title over a hint; the second button has an empty
     * label and the close callback does nothing.
     */
    private static void showBackupCode(SActivityBase host) {
        if (host != null) {
            SPromptWindow pw = new SPromptWindow(host);
            pw.setupButtons(host.getString(R.string.slib_ok), SPromptWindow.BUTTON_HIGHLIGHT, "",
                    SPromptWindow.BUTTON_HIGHLIGHT);
            pw.setOnWindowClosed(new SOnWindowClosed() {
                @Override
                public void onClosed(int id) {
                }
            });
            pw.open(SPromptWindow.TYPE_SIMPLE, SConfigsBase.getLastBackupCode(),
                    host.getString(R.string.slib_copy_pic_hint));
        }
    }

    /**
     * The input is limited to BACKUP_CODE_LENGTH characters, and the handler receives what the
     * user entered.
     */
    private static void showBackupCodeInputDlg(SActivityBase host, SInputCodeDlg.EventHandler h) {
        if (host == null) return;
        final String title = "输入备份码";
        final String hint = "16位备份码";
        SInputCodeDlg.showDialog(host, title, hint, BACKUP_CODE_LENGTH, h);
    }

    /**
     * mBuf holds one read at a time, and mCont collects all bytes of the file being restored.
     */
    private byte[] mBuf = new byte[2048];
    private byte[] mCont;
    /**
     * Static, so it reaches the activity through storage.getHost() rather than mHost; closing a
     * created backup file is what shows the code.
     */
    private static class FileEventHandler extends SStorage.EventHandler {
        @Override
        protected void onOpened(SStorage storage, Uri uri) {
            super.onOpened(storage, uri);
        }
        @Override
        protected void onClosed(SStorage storage) {
            super.onClosed(storage);
            showBackupCode(storage.getHost());
        }
        @Override
        protected void onError(SStorage storage, Uri uri) {
            super.onError(storage, uri);
        }
    }

    private SActivityBase mHost;
    private SStorage mStorage;
    private EventHandler mEventHandler;

    private SDCBase mDc;
    /**
     * Index of the next record to back up, advanced in getWriteBytes.
     */
    private int mStart = 0;

    /**
     * The same MIME type is used both to create a backup file and to pick one to restore.
     */
    private static final String DB_BACKUP_FILE_MIME = "text/*";
    /**
     * Records fetched from mDc per write block.
     */
    private static final int BACKUP_PACKAGE_SIZE = 1000;
    /**
     * Length passed to the code input dialog.
     */
    private static final int BACKUP_CODE_LENGTH = 16;
}
