/*
 * Exposes methods to JavaScript in the web view. Each @JavascriptInterface method forwards to a
 * toast, the Notifications instance, analytics or the consent manager passed to the constructor.
 */
package chat.chathispano;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import lib.chathispano.Analytics;

public class WebAppInterface {
    Context mContext;
    Activity mActivity;
    Analytics mAnalytics;
    Notifications notificationManager;
    ConsentManager consentManager;

    public WebAppInterface(Context c, Activity a, Analytics analytics, Notifications n, ConsentManager cm) {
        mContext = c;
        mActivity = a;
        mAnalytics = analytics;
        notificationManager = n;
        consentManager = cm;
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showNotification(String title, String content) {
        // Taps open the same activity class as the one holding this bridge.
        notificationManager.show(mActivity.getClass(), title, content);
    }

    @JavascriptInterface
    public String getAndroidID() {
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public void sendAnalyticsEvent(String event, String parameters) {
        mAnalytics.event(event, parameters);
    }

    /**
     * JavaScript bridge calls arrive on a background thread, so the consent form is loaded on the
     * UI thread.
     */
    @JavascriptInterface
    public void openConsentForm() {
        mActivity.runOnUiThread(() -> {
            consentManager.loadForm();
        });
    }

    @JavascriptInterface
    public void updatePermanentNotification(String status, int channels, int counter_channels, int privates, int counter_privates) {
        notificationManager.updatePermanent(status, channels, counter_channels, privates, counter_privates);
    }
}
