/*
 * Sends Google Analytics screen views and events through a tracker created from the given tracker
 * id.
 */
package lib.chathispano;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class Analytics {
    /**
     * Both fields are static, so each new Analytics instance replaces the tracker that every
     * instance sends to, including ones created earlier.
     */
    private static GoogleAnalytics sAnalytics;
    private static Tracker sTracker;

    public Analytics(Context context, String trackerId) {
        sAnalytics = GoogleAnalytics.getInstance(context);
        sTracker = sAnalytics.newTracker(trackerId);
    }

    public void view(String screenName) {
        sTracker.setScreenName(screenName);
        sTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void event(String category, String action) {
        sTracker.send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .build());
    }
}
