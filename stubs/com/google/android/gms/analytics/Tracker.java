/*
 * Stand-in for Google Play services' com.google.android.gms.analytics.Tracker. Google Play services
 * is an app on the device that these machines lack. It keeps its settings and sends nothing: no
 * exception handler is installed, no advertising id read, no activity tracked.
 */
package com.google.android.gms.analytics;

public class Tracker {

    private final String trackingId;
    private boolean exceptionReporting;
    private boolean advertisingIdCollection;
    private boolean autoActivityTracking;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void enableExceptionReporting(boolean enable) {
        exceptionReporting = enable;
    }

    public void enableAdvertisingIdCollection(boolean enable) {
        advertisingIdCollection = enable;
    }

    public void enableAutoActivityTracking(boolean enable) {
        autoActivityTracking = enable;
    }
}
