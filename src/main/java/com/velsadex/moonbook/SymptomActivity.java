/*
 * Lets the user toggle the 13 symptoms of one day. startActivityForResult passes the day's depoch
 * as an extra. onCreate loads that day's record from DataController or makes a new one, and each
 * onResume repaints the toggles from its Symptom bits. Clicks flip bits on mRecord only. The save
 * button hands the record to saveRecord and returns result 1, while back or any other exit returns
 * 2.
 */
package com.velsadex.moonbook;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.ad.activity.ad.SAdActivity;

public class SymptomActivity extends SActivityBase {
    static final private String EXTRA_DEPOCH = "EXTRA_DEPOCH";

    /**
     * Index i here is bit i of Symptom, so the order must match Symptom's name list, 13 entries
     * each.
     */
    static final private int SYMPTOM_IDRES[] = {
            R.id.tv_symptom_s1,
            R.id.tv_symptom_s2,
            R.id.tv_symptom_s3,
            R.id.tv_symptom_s4,
            R.id.tv_symptom_s5,
            R.id.tv_symptom_s6,
            R.id.tv_symptom_s7,
            R.id.tv_symptom_s8,
            R.id.tv_symptom_s9,
            R.id.tv_symptom_s10,
            R.id.tv_symptom_s11,
            R.id.tv_symptom_s12,
            R.id.tv_symptom_s13};

    private DataController mDc;
    /**
     * Set only when the intent has extras. updateSymptom reads it without a null check, so the
     * activity must be started through startActivityForResult below.
     */
    private Record mRecord;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        adActivityClass = SAdActivity.class;
        passwordProtectLayResId = R.id.lay_symptom_password_protect;
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_symptom);

        mDc = DataController.getInstance(this);

        parseIntentExtra();

        findViewById(R.id.sib_symptom_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(2);
                finish();
            }
        });

        findViewById(R.id.sib_symptom_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDc.saveRecord(mRecord);
                setResult(1);
                finish();
            }
        });

        // Makes 2 the result for any exit that does not go through the save button.
        setResult(2);
    }

    @Override
    protected void onResume() {
        super.onResume();
        update();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        log("requestCode " + requestCode);
    }

    private void parseIntentExtra() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            int depoch = extras.getInt(EXTRA_DEPOCH, 0);
            log("depoch " + depoch);
            // A null from copyRecord falls back to a new Record with depoch set and no symptom
            // bits.
            mRecord = mDc.copyRecord(depoch, null);
            if (mRecord == null)
                mRecord = new Record(depoch);
        }
    }

    private void update() {
        updateSymptom();
    }

    private void updateSymptom() {
        // Runs on every resume, so the listeners are replaced each time. The loop index is copied
        // to a final so each listener toggles its own bit.
        for (int i = 0; i < SYMPTOM_IDRES.length; i++) {
            TextView tv = findViewById(SYMPTOM_IDRES[i]);
            if (mRecord.symptom.chkBit(i))
                setSel(tv);
            else
                setUnsel(tv);

            final int id = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TextView tv = (TextView) v;
                    // A click reads the current bit and flips it, keeping the highlight in step.
                    // With bit 3 set, a click on s4 clears the bit and unselects the view.
                    if (mRecord.symptom.chkBit(id)) {
                        mRecord.symptom.clrBit(id);
                        setUnsel(tv);
                    }
                    else {
                        mRecord.symptom.setBit(id);
                        setSel(tv);
                    }
                }
            });
        }
    }

    private void setSel(TextView tv) {
        if (tv != null) {
            tv.setTextColor(ContextCompat.getColor(this, R.color.colorPrimary));
            tv.setBackgroundResource(R.drawable.xml_sel_bg);
        }
    }

    private void setUnsel(TextView tv) {
        if (tv != null) {
            tv.setTextColor(Color.BLACK);
            tv.setBackgroundResource(R.drawable.xml_unsel_bg);
        }
    }

    public static void startActivityForResult(SActivityBase a, int depoch) {
        if (a == null)
            return;

        Intent intent = new Intent(a, SymptomActivity.class);
        // parseIntentExtra reads this extra back and falls back to 0 if it is absent.
        intent.putExtra(EXTRA_DEPOCH, depoch);
        // Results come back to the caller under REQUEST_CODE_SYMPTOM.
        a.startActivityForResult(intent, MainActivity.REQUEST_CODE_SYMPTOM);
    }

    private static final boolean DEBUG = false;
    private static final String TAG = "SymptomActivity";
    private static void log(String msg) {
        if (DEBUG) Log.d(TAG, msg);
    }
}
