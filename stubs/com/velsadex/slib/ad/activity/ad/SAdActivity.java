/*
 * Stand-in for the ad screen of an ad service that is not part of this build: it shows no ad and
 * closes at once.
 */
package com.velsadex.slib.ad.activity.ad;

import android.app.Activity;
import android.os.Bundle;

public class SAdActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
