/*
 * Stand-in for Google Play services' com.google.android.gms.ads.InterstitialAd. Google Play
 * services is an app on the device that these machines lack. This interstitial never loads, so it
 * is never shown and its listener is never called.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    private String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        // Never loads: no ad is served.
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }
}
