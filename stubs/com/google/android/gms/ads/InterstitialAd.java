package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' full-screen advert. There is no ad network here: loading never
 * completes, so isLoaded stays false and show only logs.
 */
public class InterstitialAd {
    public final Context context;
    public int loadRequests;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void loadAd(AdRequest request) {
        loadRequests++;
        Log.d("Ads", "InterstitialAd.loadAd: no ad network in this build");
    }

    public boolean isLoaded() {
        return false;
    }

    public void show() {
        Log.d("Ads", "InterstitialAd.show: nothing loaded");
    }
}
