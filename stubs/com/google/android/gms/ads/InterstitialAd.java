package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for Google Mobile Ads' full-screen advert. There is no ad network here: loading never
 * completes, so isLoaded stays false and show only logs. As in the library, the ad unit ID must be
 * set before loadAd.
 */
public class InterstitialAd {
    public final Context context;
    public int loadRequests;
    public String adUnitId;

    public InterstitialAd(Context context) {
        this.context = context;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        if (adUnitId == null)
            throw new IllegalStateException("The ad unit ID must be set before loadAd is called.");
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
