/*
 * Shows a prompt with an optional picture, title, description and up to two buttons by inflating a
 * layout into a new RelativeLayout added on top of an owner view group or the activity's decor
 * view. Colours, buttons and picture are stored by the setup methods and applied only when open
 * builds the window; close removes it and reports the answer to the closed listener. Button slot 0
 * answers ANSWER_BUTTON1 and slot 1 ANSWER_BUTTON2, and a window with no buttons closes with
 * ANSWER_NONE when its background is tapped. With a null owner, open and close show nothing and
 * report nothing.
 */
package com.velsadex.slib.widget;

import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

public class SPromptWindow {
    private static final String TAG = "SPromptWindow";
    private static final boolean DEBUG = false;

    private static void log(String msg) {
        if (DEBUG)
            Log.e(TAG, msg);
    }

    public static final int TYPE_SIMPLE   = 0;
    public static final int TYPE_VERTICAL = 1;

    /**
     * One past the last type: open(5, ...) is shown as TYPE_VERTICAL and open(-1, ...) as
     * TYPE_SIMPLE.
     */
    private static final int TYPE_MAX = 2;

    /**
     * doSetup shows any other button type as BUTTON_HIGHLIGHT.
     */
    public static final int BUTTON_HIGHLIGHT = 0;
    public static final int BUTTON_DIMMED    = 1;

    /**
     * Reported to the closed listener: the number of the slot pressed, or ANSWER_NONE when a
     * buttonless window's background is tapped.
     */
    public static final int ANSWER_NONE    = 0;
    public static final int ANSWER_BUTTON1 = 1;
    public static final int ANSWER_BUTTON2 = 2;

    /**
     * Also the number of button slots, so each per-slot array below holds two entries.
     */
    private static final int ANSWER_BUTTON_MAX = ANSWER_BUTTON2;

    private static final int BG_STROKE_WIDTH = SScreen.dp2Px(1);
    private static final int BTN_STROKE_WIDTH = SScreen.dp2Px(0.5f);

    private static final int TEXT_SOLO_HEIGHT = SScreen.dp2Px(45);
    private static final int TEXT_TITLE_HEIGHT = SScreen.dp2Px(25);
    private static final int TEXT_DESC_HEIGHT  = SScreen.dp2Px(37.5f);

    /**
     * Indexed by type: TYPE_SIMPLE picks entry 0 and TYPE_VERTICAL entry 1.
     */
    private static final int[] LAYOUT_RES_ID = {
            R.layout.slib_lay_prompt_window,
            R.layout.slib_lay_prompt_window_vertical
    };

    private ViewGroup mLayPrompt;
    private ViewGroup mOwner;
    private RelativeLayout mLayWindow;
    private ImageView mIvPic;
    private TextView mTvTitle;
    private TextView mTvDesc;
    private int mAnswer;
    private STextButton [] mStvAnswers = new STextButton[ANSWER_BUTTON_MAX];
    /**
     * Refilled from the inflated layout on each open; a layout may lack the answer containers, so
     * entries here can be null and doSetup checks for that.
     */
    private RelativeLayout [] mLayAnswers = new RelativeLayout[ANSWER_BUTTON_MAX];
    private SOnWindowClosed mOnWindowClosed;
    private int mType = TYPE_SIMPLE;

    private int mTitleColor;
    private int mDescColor;
    private int mBtnHighlightColor;
    private int mBtnDimmedColor;
    private int mBgColor;
    private int mStrokeColor;
    /**
     * Labels by slot; an empty label hides its slot, and mBtnTotal counts the non-empty ones.
     */
    private String [] mArrBtns = new String[ANSWER_BUTTON_MAX];
    private int [] mArrBtnTypes = new int[ANSWER_BUTTON_MAX];
    private int mPicResId;
    private int mBtnTotal;

    /**
     * True until the prompt panel has a non-zero height; open sets it, and a layout listener
     * clears it.
     */
    private boolean mLayoutPending = true;
    private boolean mOffsetDone = false;

    public SPromptWindow(ViewGroup owner) {
        init(owner);
    }

    public SPromptWindow(SActivityBase hostActivity) {
        // Adds the prompt to the window's top-level decor view rather than to the activity's
        // content view.
        init((ViewGroup)hostActivity.getWindow().getDecorView());
    }

    private void init(ViewGroup owner) {
        mOwner = owner;

        mAnswer = ANSWER_NONE;
        mPicResId = 0;
        for (int ii=0; ii<mArrBtns.length; ii++) {
            mArrBtns[ii] = "";
        }
        // Without an owner there is no context for resources, so colours stay 0, labels stay empty
        // and mBtnTotal stays 0.
        if (mOwner!=null) {
            mTitleColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptTitleText);
            mDescColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDescText);
            mBtnHighlightColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptHighlightText);
            mBtnDimmedColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDimmedText);
            mBgColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDefaultBg);
            mStrokeColor = ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptBgStroke);

            mArrBtns[0] = mOwner.getResources().getString(R.string.slib_ok);
            mArrBtnTypes[0] = BUTTON_HIGHLIGHT;
            mArrBtns[1] = mOwner.getResources().getString(R.string.slib_cancel);
            mArrBtnTypes[1] = BUTTON_DIMMED;
            mBtnTotal = 2;
        }
    }

    public void setupColors(int titleColor, int descColor, int highlightColor, int dimmedColor,
                               int bgColor, int strokeColor) {
        mTitleColor = titleColor;
        mDescColor = descColor;
        mBtnHighlightColor = highlightColor;
        mBtnDimmedColor = dimmedColor;
        mBgColor = bgColor;
        mStrokeColor = strokeColor;
    }

    /**
     * Packs non-empty labels into the lowest slots. E.g. setupButtons("", BUTTON_HIGHLIGHT, "No",
     * BUTTON_DIMMED) puts "No" with BUTTON_DIMMED in slot 0 and clears slot 1, so that lone button
     * answers ANSWER_BUTTON1.
     */
    public void setupButtons(String lBtn, int lBtnType, String rBtn, int rBtnType) {
        int total = 0;

        // Slot 0's type is written before the left label is checked; when that label is empty, the
        // right type overwrites it next.
        mArrBtnTypes[0] = lBtnType;
        if ((lBtn!=null)&&(!lBtn.isEmpty())) {
            mArrBtns[0] = lBtn;
            total ++;
        }
        mArrBtnTypes[total] = rBtnType;
        if ((rBtn!=null)&&(!rBtn.isEmpty())) {
            mArrBtns[total] = rBtn;
            total ++;
        }
        mBtnTotal = total;
        // Clears slots past the count, including default labels or ones left from an earlier call.
        for (int ii=mBtnTotal; ii<mArrBtns.length; ii++) {
            mArrBtns[ii] = "";
        }
    }

    public void setupPic(int resId) {
        mPicResId = resId;
    }

    /**
     * Call the setup methods first: colours, buttons and picture are applied once, here, through
     * doSetup.
     */
    public void open(int type, String title, String desc) {
        mOffsetDone = false;

        if (mOwner!=null) {
            mType = type;
            if (type < TYPE_SIMPLE)
                mType = TYPE_SIMPLE;
            if (mType >= TYPE_MAX)
                mType = TYPE_VERTICAL;

            // The layout is inflated only when no window exists, so a second open before close
            // reuses the view built for the earlier type.
            if (mLayWindow ==null) {
                mLayWindow = new RelativeLayout(mOwner.getContext());
                mOwner.addView(mLayWindow);
                View.inflate(mOwner.getContext(), LAYOUT_RES_ID[mType], mLayWindow);
                // A background tap closes only a window without buttons; when buttons exist one of
                // them must be pressed.
                mLayWindow.findViewById(R.id.slib_lay_prompt_window).setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        if (mBtnTotal==0) {
                            mAnswer = ANSWER_NONE;
                            close();
                        }
                    }
                });
            }

            mLayPrompt = mLayWindow.findViewById(R.id.slib_pmt_lay_prompt);
            mIvPic = mLayWindow.findViewById(R.id.slib_pmt_iv_pic);
            mTvTitle = mLayWindow.findViewById(R.id.slib_pmt_tv_title);
            mTvDesc = mLayWindow.findViewById(R.id.slib_pmt_tv_desc);
            // A null or empty title or description is set GONE, so it takes no space in the
            // layout.
            if (title==null || title.isEmpty()) {
                mTvTitle.setVisibility(View.GONE);
            } else {
                mTvTitle.setVisibility(View.VISIBLE);
                mTvTitle.setGravity(Gravity.CENTER);
            }
            if (desc==null || desc.isEmpty())
                mTvDesc.setVisibility(View.GONE);
            else
                mTvDesc.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
            mTvDesc.setText(desc);
            // Listeners are attached on every open because close discards the views and the next
            // open finds new ones.
            mStvAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer1);
            mStvAnswers[0].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mAnswer = ANSWER_BUTTON1;
                    close();
                }
            });
            mLayAnswers[0] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer1);
            mStvAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_stb_answer2);
            mStvAnswers[1].setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    mAnswer = ANSWER_BUTTON2;
                    close();
                }
            });
            mLayAnswers[1] = mLayWindow.findViewById(R.id.slib_pmt_lay_answer2);
            mLayWindow.setVisibility(View.VISIBLE);
            // Moves the window after its siblings in the owner, so it draws on top and gets
            // touches first.
            mLayWindow.bringToFront();

            doSetup();

            // A panel that already has a height is laid out; otherwise the listener below clears
            // mLayoutPending on the first layout that gives it one.
            if (mLayPrompt.getHeight()>0)
                mLayoutPending = false;
            else
                mLayoutPending = true;
            mLayPrompt.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View view, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    if (mLayoutPending) {
                        if (mLayPrompt.getHeight()>0) {
                            mLayoutPending = false;
                        }
                    }
                }
            });
        }
    }

    /**
     * Needs the views found in open. Every button first gets the highlight colour, then each used
     * slot is recoloured by its type.
     */
    private void doSetup() {
        mTvTitle.setTextColor(mTitleColor);
        mTvDesc.setTextColor(mDescColor);
        for (STextButton btn : mStvAnswers)
            btn.setTextColor(mBtnHighlightColor);

        // The panel background from the layout must be a GradientDrawable; it is filled with the
        // background colour and given a border only when a picture is shown.
        GradientDrawable drawable = (GradientDrawable)mLayPrompt.getBackground();
        drawable.setColor(mBgColor);
        // A picture id of 0, as set by init, hides the image view with INVISIBLE, so it still
        // keeps its space.
        if (mPicResId>0) {
            mIvPic.setImageResource(mPicResId);
            mIvPic.setVisibility(View.VISIBLE);
            drawable.setStroke(BG_STROKE_WIDTH, mStrokeColor);
        } else {
            mIvPic.setVisibility(View.INVISIBLE);
            drawable.setStroke(0, mStrokeColor);
        }
        mLayPrompt.setBackground(drawable);

        for (int ii=0; ii<ANSWER_BUTTON_MAX; ii++) {
            if (mArrBtns[ii].isEmpty()) {
                mStvAnswers[ii].setVisibility(View.GONE);
                if (mLayAnswers[ii]!=null)
                    mLayAnswers[ii].setVisibility(View.GONE);
            } else {
                int btnType = mArrBtnTypes[ii];
                if ((btnType<BUTTON_HIGHLIGHT)||(btnType>BUTTON_DIMMED))
                    btnType = BUTTON_HIGHLIGHT;

                mStvAnswers[ii].setText(mArrBtns[ii]);
                if (btnType == BUTTON_HIGHLIGHT) {
                    // For TYPE_VERTICAL the text colour comes from the colour resources, not from
                    // setupColors; a highlighted slot's container is filled with
                    // mBtnHighlightColor below, so text in that same colour would not stand out.
                    if (mType == TYPE_VERTICAL)
                        mStvAnswers[ii].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptHighlightText));
                    else
                        mStvAnswers[ii].setTextColor(mBtnHighlightColor);
                } else {
                    if (mType == TYPE_VERTICAL)
                        mStvAnswers[ii].setTextColor(ContextCompat.getColor(mOwner.getContext(), R.color.colorPromptDimmedText));
                    else
                        mStvAnswers[ii].setTextColor(mBtnDimmedColor);
                }
                mStvAnswers[ii].setVisibility(View.VISIBLE);
                if (mLayAnswers[ii]!=null) {
                    mLayAnswers[ii].setVisibility(View.VISIBLE);
                    // Highlighted slot: fill and border in the highlight colour. Dimmed slot:
                    // window background fill with a dimmed border.
                    GradientDrawable d1 = (GradientDrawable)mLayAnswers[ii].getBackground();
                    if (btnType == BUTTON_HIGHLIGHT) {
                        d1.setColor(mBtnHighlightColor);
                        d1.setStroke(BTN_STROKE_WIDTH, mBtnHighlightColor);
                    } else {
                        d1.setColor(mBgColor);
                        d1.setStroke(BTN_STROKE_WIDTH, mBtnDimmedColor);
                    }
                    mLayAnswers[ii].setBackground(d1);
                }
            }
        }
    }

    /**
     * Drops the window reference, so the next open inflates a fresh layout. The listener gets
     * mAnswer as last set: by a button, by a background tap, or ANSWER_NONE from construction.
     */
    public void close() {
        if (mOwner!=null) {
            mLayWindow.setVisibility(View.GONE);
            mOwner.removeView(mLayWindow);
            mLayWindow = null;
            if (mOnWindowClosed!=null)
                mOnWindowClosed.onClosed(mAnswer);
        }

        mOffsetDone = false;
    }

    public void setOnWindowClosed(SOnWindowClosed onWindowClosed) {
        mOnWindowClosed = onWindowClosed;
    }


}
