package com.velsadex.slib.activity.tab;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A page of STabActivityBase or SGuideActivityBase. init() runs once the page's view exists;
 * update() runs after that whenever the page is shown or the host asks, never before init().
 */
public abstract class STabFragmentBase extends Fragment {
    private View mRoot;
    /** True while init() has run on the current view. */
    boolean mInited;

    protected abstract int getLayoutRes();

    protected abstract void init();

    public abstract void update();

    /** Called by the host's top button while this page is shown. */
    public void onTopBtnClick() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRoot = inflater.inflate(getLayoutRes(), container, false);
        return mRoot;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        init();
        mInited = true;
        // Pages register their red dots in init(), so the host re-evaluates them.
        if (getHost() instanceof STabActivityBase)
            ((STabActivityBase) getHost()).onPageReady();
        // The pager marks the shown page as visible to the user.
        if (getUserVisibleHint())
            update();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser)
            updateIfReady();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mInited = false;
        mRoot = null;
    }

    void updateIfReady() {
        if (mInited)
            update();
    }

    protected <T extends View> T findViewById(int id) {
        return mRoot.findViewById(id);
    }

    protected void finish() {
        Activity a = getActivity();
        if (a != null)
            a.finish();
    }

    protected void setTitle(String title) {
        if (getHost() instanceof STabActivityBase)
            ((STabActivityBase) getHost()).setHeaderText(title, false);
        else if (getHost() instanceof SGuideActivityBase)
            ((SGuideActivityBase) getHost()).setHeaderText(title, false);
    }

    protected void setSubTitle(String subTitle) {
        if (getHost() instanceof STabActivityBase)
            ((STabActivityBase) getHost()).setHeaderText(subTitle, true);
        else if (getHost() instanceof SGuideActivityBase)
            ((SGuideActivityBase) getHost()).setHeaderText(subTitle, true);
    }
}
