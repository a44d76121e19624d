/*
 * Stand-in for the Google Mobile Ads interstitial, an ad service not served here: loads nothing
 * and only logs that it would show.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {

    public InterstitialAd(Context context) {
    }

    public void loadAd(AdRequest adRequest) {
    }

    public void show() {
        Log.i("InterstitialAd", "interstitial ad stand-in shown");
    }
}
