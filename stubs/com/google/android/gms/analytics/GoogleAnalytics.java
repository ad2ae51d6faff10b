/*
 * Small replacement for Google Analytics (play-services-analytics is served without its classes):
 * the members that lib.chathispano.Analytics calls. With no collection server here, a tracker
 * writes its hits to the Android log.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
