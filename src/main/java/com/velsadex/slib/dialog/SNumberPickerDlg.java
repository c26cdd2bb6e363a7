/*
 * Shows an AlertDialog with a message line above a NumberPicker, one label per value from minValue
 * to maxValue taken from listener.getDisplayValue. Each change refreshes the message from
 * listener.getMessage and then calls listener.onValueChanged with the old and new values, so the
 * caller tracks the choice itself. The dialog stores no result of its own. Info must carry a
 * non-null listener and a range with minValue no greater than maxValue.
 */
package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

/**
 * Titled dialog with a number picker from Info.minValue to Info.maxValue. Every change is
 * reported at once through OnEventListener.onValueChanged; OK only closes the dialog.
 */
public class SNumberPickerDlg {
    private static final String TAG = "SNumberPickerDlg";
    private static final boolean DEBUG = false;

    public static class Info {
        public String title;
        public int minValue;
        public int maxValue;
        public int value;
        public OnEventListener listener;
    }

    public interface OnEventListener {
        void onValueChanged(SNumberPickerDlg dlg, int oldVal, int newVal);
        /** Label shown in the picker for a value. */
        String getDisplayValue(int value);
        /** Extra text shown above the picker for a value, or null for none. */
        String getMessage(int value);
    }

    private final Info mInfo;
    /**
     * Created in show() before any showMessage call, which relies on it.
     */
    private TextView mTvMessage;

    private SNumberPickerDlg(Info info) {
        mInfo = info;
    }

    public static void showDialog(SActivityBase host, Info info) {
        new SNumberPickerDlg(info).show(host);
    }

    private void show(SActivityBase host) {
        LinearLayout lay = new LinearLayout(host);
        lay.setOrientation(LinearLayout.VERTICAL);
        int pad = SScreen.dp2Px(16);
        lay.setPadding(pad, pad, pad, 0);

        mTvMessage = new TextView(host);
        mTvMessage.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mTvMessage.setGravity(Gravity.CENTER);
        lay.addView(mTvMessage, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        NumberPicker picker = new NumberPicker(host);
        // One label per value in the range. For minValue 3 and maxValue 7, five labels are built
        // for values 3 through 7.
        String[] labels = new String[mInfo.maxValue - mInfo.minValue + 1];
        for (int i = 0; i < labels.length; i++) {
            labels[i] = mInfo.listener.getDisplayValue(mInfo.minValue + i);
        }
        // The range is set before the labels, because the picker needs at least one displayed
        // value for every value in the range.
        picker.setMinValue(mInfo.minValue);
        picker.setMaxValue(mInfo.maxValue);
        picker.setDisplayedValues(labels);
        picker.setValue(mInfo.value);
        // Scrolling stops at the ends instead of jumping from maxValue back to minValue.
        picker.setWrapSelectorWheel(false);
        // Keeps the soft keyboard away: values are picked, not typed.
        picker.setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker p, int oldVal, int newVal) {
                // The message is refreshed first, so the listener runs with the dialog already
                // showing newVal's text.
                showMessage(newVal);
                mInfo.listener.onValueChanged(SNumberPickerDlg.this, oldVal, newVal);
            }
        });
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        lay.addView(picker, lp);
        // The change listener fires only on changes, so the starting value's message is shown here
        // by hand.
        showMessage(mInfo.value);

        new AlertDialog.Builder(host)
                .setTitle(mInfo.title)
                .setView(lay)
                .setPositiveButton(R.string.slib_ok, null)
                .show();
    }

    private void showMessage(int value) {
        String msg = mInfo.listener.getMessage(value);
        mTvMessage.setText(msg);
        // A null message removes the line and its space (GONE); an empty string still keeps the
        // line visible.
        mTvMessage.setVisibility(msg == null ? View.GONE : View.VISIBLE);
    }
}
