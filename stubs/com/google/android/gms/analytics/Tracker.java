/*
 * Small replacement for Google Analytics (see GoogleAnalytics): sends hits under a tracking id, to
 * the Android log.
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    /** The screen name goes with every hit sent after it is set. */
    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        Map<String, String> fields = new LinkedHashMap<>(hit);
        if (screenName != null) {
            fields.put("screenName", screenName);
        }
        Log.i("GoogleAnalytics", trackingId + " " + fields);
    }
}
