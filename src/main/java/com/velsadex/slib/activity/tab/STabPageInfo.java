package com.velsadex.slib.activity.tab;

/**
 * Resource ids describing one tab page. pageTopBtnResId 0 means the page has no top button.
 */
public class STabPageInfo {
    /** String shown in the header. */
    public int titleResId;
    /** Colour of the header title and of the selected tab name. */
    public int titleColorResId;
    /** Tab icon while the page is not shown. */
    public int pageBgIconResId;
    /** Tab icon while the page is shown. */
    public int pageHiIconResId;
    /** String under the tab icon. */
    public int tabNameResId;
    /** Drawable of the header's top button. */
    public int pageTopBtnResId;
}
