package com.velsadex.slib.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Shares plain text through the system chooser.
 */
public class SShare {

    private Context mContext;

    public SShare(Context context) {
        mContext = context;
    }

    /**
     * Opens the chooser with the given title; the picked app receives text as EXTRA_TEXT.
     */
    public void share(String title, String text) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_TEXT, text);
        Intent chooser = Intent.createChooser(send, title);
        // Starting an activity from a non-activity context needs a new task.
        if (!(mContext instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        mContext.startActivity(chooser);
    }
}
