package com.velsadex.slib.platform;

import android.content.Context;

/**
 * A "today" card: a day's motto over a background picture, with its colours and likes. The
 * strings start empty because their columns are NOT NULL.
 */
public class SToday {
    public int id;
    public int depoch;
    public String uriBg = "";
    public String uriClip = "";
    public String motto = "";
    public int bgColor;
    public int fontColor;
    public int fontSizeDp;
    public int maskColor;
    public int likeNum;
    public boolean liked;
    public int createdAt;
    public int updatedAt;

    /** The context is not kept; every field is filled by the caller. */
    public SToday(Context context) {
    }
}
