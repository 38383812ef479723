/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdListener. Google Play services is
 * an app on the device that these machines lack; since no ad is ever shown, no callback is made.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdClosed() {
    }
}
