/*
 * Stand-in for Google Play services' com.google.android.gms.ads.AdRequest. Google Play services is
 * an app on the device that these machines lack; a request built here is never sent anywhere.
 */
package com.google.android.gms.ads;

public class AdRequest {

    private AdRequest() {
    }

    public static class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
