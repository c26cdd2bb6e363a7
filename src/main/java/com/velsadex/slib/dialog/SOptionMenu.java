package com.velsadex.slib.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.utils.SScreen;

import java.util.List;

/**
 * Titled list dialog. A tap on an item closes it and reports the item.
 */
public class SOptionMenu {
    private static final String TAG = "SOptionMenu";
    private static final boolean DEBUG = false;

    private static final int DEFAULT_FONT_SP = 16;

    public static class Item {
        private final int mTextResId;
        private final String mText;
        private int mFontSp = DEFAULT_FONT_SP;

        public Item(int textResId) {
            mTextResId = textResId;
            mText = null;
        }

        public Item(String text) {
            mTextResId = 0;
            mText = text;
        }

        /** Text size of the item in sp. */
        public Item font(int sizeSp) {
            mFontSp = sizeSp;
            return this;
        }

        private String getText(Context context) {
            return mText != null ? mText : context.getString(mTextResId);
        }
    }

    public interface OnEventListener {
        /**
         * index is the item's position in the list; id is the item's text resource id, or 0 for
         * an item made from a String.
         */
        void onClick(int index, int id);
    }

    /** Shows the items in a list heightDp high under the title. */
    public static void showDialog(SActivityBase host, String title, final List<Item> items, int heightDp,
                                  final OnEventListener listener) {
        ListView list = new ListView(host);
        list.setAdapter(new ArrayAdapter<Item>(host, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView tv = (TextView) super.getView(position, convertView, parent);
                Item item = getItem(position);
                tv.setText(item.getText(getContext()));
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.mFontSp);
                return tv;
            }
        });
        // The dialog stretches its custom view, so the list sits in a frame to keep its height.
        LinearLayout lay = new LinearLayout(host);
        lay.addView(list, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, SScreen.dp2Px(heightDp)));
        final AlertDialog dlg = new AlertDialog.Builder(host)
                .setTitle(title)
                .setView(lay)
                .create();
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dlg.dismiss();
                listener.onClick(position, items.get(position).mTextResId);
            }
        });
        dlg.show();
    }
}
