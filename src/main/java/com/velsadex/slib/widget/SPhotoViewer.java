/*
 * Shows a list of image file paths as swipeable pages, one fragment per path, and reports taps on
 * a page's image to one listener with the page index and path. init(host, urls) builds the
 * fragments, links each one's tap callback to this pager's listener, and installs an adapter on
 * the host activity's fragment manager; before that call the pager has no adapter. When a page
 * becomes the visible one it redraws on a later message-loop turn, showing the image, a
 * missing-file notice or a storage-permission notice. Touch events go first to the current page's
 * image view and fall back to the pager's own swipe handling only when that view does not consume
 * them.
 */
package com.velsadex.slib.widget;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SPhotoViewer extends ViewPager {
    private static final String TAG = "SPhotoViewer";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.e(TAG, msg);
    }

    public interface EventHandler {
        void onClick(int pos, String url);
    }

    public SPhotoViewer(Context context) {
        this(context, null);
    }

    public SPhotoViewer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * Read each time a page is tapped rather than captured when the fragments are built, so
     * setEventHandler may be called before or after init(host, urls); while it is null, taps are
     * dropped.
     */
    private EventHandler mEventHandler;
    /**
     * Holds the position from the latest onPageScrolled, which is the index of the leftmost page
     * on screen, so during a drag between pages 2 and 3 it is 2.
     */
    private int mCurPosition;

    private void init() {
        addOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                log("onPageScrolled: " + position + "," + positionOffset + "," + positionOffsetPixels);
                mCurPosition = position;
            }
            @Override
            public void onPageSelected(int position) {
                log("onPageSelected: " + position);
            }
            @Override
            public void onPageScrollStateChanged(int state) {
                log("onPageScrollStateChanged: " + state);
            }
        });
    }

    public void init(SActivityBase hostActivity, List<String> urls) {
        // Pages within five of the current item keep their views while the user swipes nearby,
        // instead of being rebuilt.
        setOffscreenPageLimit(5);
        // With no host, a null list or an empty list nothing is built, and any adapter set earlier
        // stays installed.
        if ((hostActivity!=null)&&(urls!=null)&&(urls.size()>0)) {
            List<PagerFragment> fragments = new ArrayList<PagerFragment>();
            for (int ii=0; ii<urls.size(); ii++) {
                PagerFragment fgm = PagerFragment.newInstance(ii, urls.get(ii));
                fgm.setHost(hostActivity);
                fgm.setEventHandler(new PagerFragment.EventHandler(){
                    @Override
                    public void onClick(int pos, String url) {
                        if (mEventHandler!=null)
                            mEventHandler.onClick(pos, url);
                    }
                });
                fragments.add(fgm);
            }
            PagerAdapter adapter = new PagerAdapter(hostActivity.getSupportFragmentManager(), fragments);
            setAdapter(adapter);
        }
    }

    public void setCurPos(int pos) {
        setCurrentItem(pos);
    }

    public void setEventHandler(EventHandler eventHandler) {
        mEventHandler = eventHandler;
    }

    /**
     * FragmentPagerAdapter.instantiateItem first looks the fragment up in the fragment manager by
     * a tag made from the pager id and getItemId, and only falls back to getItem; with no adapter
     * yet the result is null.
     */
    private Fragment getCurFragment() {
        int pos = getCurrentItem();
        PagerAdapter adapter = (PagerAdapter)getAdapter();
        if (adapter==null) {
            return null;
        } else {
            return (Fragment)adapter.instantiateItem(this, pos);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        PagerFragment fgm = (PagerFragment)getCurFragment();
        if (fgm!=null) {
            log("fragment.dispatchTouchEvent");
            // The current page's image view gets the event first; if it returns false,
            // onTouchEvent lets the pager use it for swiping. On this path onInterceptTouchEvent
            // and the other children are skipped, so only the current page's image sees touches.
            return fgm.dispatchTouchEvent(ev) || onTouchEvent(ev);
        } else {
            log("dispatchTouchEvent");
            return super.dispatchTouchEvent(ev);
        }
    }

    private static class PagerAdapter extends FragmentPagerAdapter {

        private List<PagerFragment> mFragments;
        /**
         * Item ids go on from one adapter to the next, so the fragments of an earlier list, which
         * the fragment manager finds by id, are not shown for a new one.
         */
        private static long sNextId;
        private final long mFirstId;

        PagerAdapter(FragmentManager fgmMgr, List<PagerFragment> fragments) {
            super(fgmMgr);
            mFragments = fragments;
            // Reserves a block of ids: with sNextId at 0 and 3 fragments this adapter uses ids 0
            // to 2, and the next adapter starts at 3.
            mFirstId = sNextId;
            sNextId += fragments.size();
        }

        @Override
        public long getItemId(int position) {
            return mFirstId + position;
        }

        @Override
        public Fragment getItem(int position) {
            log("getItem position " + position);
            // Positions outside the list give null rather than throwing.
            if ((position >= 0) && (position < mFragments.size())) {
                return mFragments.get(position);
            } else {
                return null;
            }
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

    }

    /**
     * Index, path and layout id live in the arguments bundle, which the fragment manager keeps
     * when it recreates the fragment; the host and tap callback are plain fields set by the pager
     * and are not restored.
     */
    public static class PagerFragment extends Fragment {
        private static final String ARG_POS = "pos";
        private static final String ARG_URL = "url";
        private static final String ARG_XML_RES = "xml_resource";

        public interface EventHandler {
            void onClick(int pos, String url);
        }

        public static PagerFragment newInstance(int pos, String url) {
            PagerFragment fragment = new PagerFragment();
            Bundle args = newArguments(pos, url, R.layout.slib_fragment_photo_viewer);
            fragment.setArguments(args);
            return fragment;
        }

        private static Bundle newArguments(int pos, String url, int xmlResource) {
            log("newArguments");
            Bundle args = new Bundle();
            args.putInt(ARG_POS, pos);
            args.putString(ARG_URL, url);
            args.putInt(ARG_XML_RES, xmlResource);
            return args;
        }

        private int mPos = 0;
        private String mUrl = "";

        private EventHandler mEventHandler;
        private SActivityBase mHost;

        /**
         * An empty path or a view not yet created leaves the page untouched. The path is read as a
         * local file, so storage permission is checked before File.exists: without permission the
         * permission notice shows even when the file is present.
         */
        private Runnable mUpdateRunnable = new Runnable() {
            @Override
            public void run() {
                if ((mUrl==null)||mUrl.isEmpty())
                    return;

                View root = getView();
                if (root==null)
                    return;

                SPhotoView spv = root.findViewById(R.id.slib_fgm_pvr_spv_image);
                ImageView ivPicInfo = root.findViewById(R.id.slib_fgm_pvr_iv_pic_info);
                TextView tvPicInfo = root.findViewById(R.id.slib_fgm_pvr_tv_pic_info);

                // A page that the fragment manager recreated had no setHost; its activity is the
                // host.
                if (mHost == null)
                    mHost = (SActivityBase) getActivity();
                if (mHost.hasStoragePermission()) {
                    File file = new File(mUrl);
                    if (!file.exists()) {
                        spv.setVisibility(View.INVISIBLE);
                        ivPicInfo.setVisibility(View.VISIBLE);
                        tvPicInfo.setVisibility(View.VISIBLE);
                        ivPicInfo.setBackgroundColor(ContextCompat.getColor(ivPicInfo.getContext(),
                                R.color.colorPicLostBg));
                        ivPicInfo.setImageResource(R.drawable.img_pic_lost);
                        String text = tvPicInfo.getContext().getString(R.string.slib_pic_lost);
                        tvPicInfo.setTextColor(ContextCompat.getColor(tvPicInfo.getContext(),
                                R.color.colorPicLostText));
                        tvPicInfo.setText(text);
                    } else {
                        spv.setVisibility(View.VISIBLE);
                        ivPicInfo.setVisibility(View.INVISIBLE);
                        tvPicInfo.setVisibility(View.INVISIBLE);
                        spv.setImage(mUrl);
                    }
                } else {
                    spv.setVisibility(View.INVISIBLE);
                    ivPicInfo.setVisibility(View.VISIBLE);
                    tvPicInfo.setVisibility(View.VISIBLE);
                    ivPicInfo.setBackgroundColor(ContextCompat.getColor(ivPicInfo.getContext(),
                            R.color.colorPicPermissionBg));
                    ivPicInfo.setImageResource(R.drawable.img_pic_permission);
                    String text = tvPicInfo.getContext().getString(R.string.slib_pic_permission);
                    tvPicInfo.setTextColor(ContextCompat.getColor(tvPicInfo.getContext(),
                            R.color.colorPicPermissionText));
                    tvPicInfo.setText(text);
                }
            }
        };

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            log("onCreateView");
            Bundle args = getArguments();
            if (args != null) {
                mPos = args.getInt(ARG_POS);
                // Read when the view is made, so mPos and mUrl are set before the view exists;
                // with no arguments no view is created, and the runnable and dispatchTouchEvent
                // then see a null getView.
                mUrl = args.getString(ARG_URL);
                return inflater.inflate(args.getInt(ARG_XML_RES), container, false);
            } else {
                return null;
            }
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            log("onViewCreated");
            init(view);
        }

        @Override
        public void setUserVisibleHint(boolean isVisibleToUser) {
            // The adapter passes true when this page becomes the primary item, which can happen
            // before onCreateView; the redraw is posted so it runs after this call returns, and it
            // still does nothing if the view does not exist by then.
            super.setUserVisibleHint(isVisibleToUser);
            if (isVisibleToUser) {
                update();
            }
        }

        private void init(View view) {
            // Only the image view takes taps, so the notice views never fire the callback.
            view.findViewById(R.id.slib_fgm_pvr_spv_image).setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    if (mEventHandler!=null)
                        mEventHandler.onClick(mPos, mUrl);
                }
            });
        }

        private void update() {
            // The no-argument Handler binds to the calling thread's looper, so the redraw runs on
            // a later turn of that loop.
            Handler handler = new Handler();
            handler.post(mUpdateRunnable);
        }

        /**
         * Called by the pager's dispatchTouchEvent; returns false when there is no view or no
         * image view, which lets the pager use the event for swiping instead.
         */
        boolean dispatchTouchEvent(MotionEvent ev) {
            View root = getView();
            if (root!=null) {
                SPhotoView spv = root.findViewById(R.id.slib_fgm_pvr_spv_image);
                if (spv!=null) {
                    log("spv.dispatchTouchEvent");
                    return spv.dispatchTouchEvent(ev);
                } else {
                    log("spv LOST!!!!! " + mUrl);
                    return false;
                }
            } else {
                log("root LOST!!!!!" + mUrl);
                return false;
            }
        }

        /**
         * The update runnable falls back to getActivity() while this is null, as it is after
         * recreation.
         */
        public void setHost(SActivityBase hostActivity) {
            mHost = hostActivity;
        }

        public void setEventHandler(EventHandler eventHandler) {
            mEventHandler = eventHandler;
        }

    }

}
