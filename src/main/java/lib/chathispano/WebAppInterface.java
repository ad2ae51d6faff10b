/*
 * Bridge that lets page JavaScript in a WebView call into the app. Each @JavascriptInterface
 * method is callable from script and hands its arguments to the analytics, notification or consent
 * object given to the constructor, or to Android's toast and settings services.
 */
package lib.chathispano;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

public class WebAppInterface {
    Notifications notificationManager;
    Analytics mAnalytics;
    ConsentManager consentManager;

    Context mContext;
    Activity mActivity;

    public WebAppInterface(Context c, Activity a, Analytics analytics, Notifications not, ConsentManager cons) {
        mContext = c;
        mActivity = a;
        mAnalytics = analytics;
        notificationManager = not;
        consentManager = cons;
    }

    @JavascriptInterface
    public void sendAnalyticsEvent(String category, String action) {
        mAnalytics.event(category, action);
    }

    @JavascriptInterface
    public void showToast(String toast) {
        Toast.makeText(mContext, toast, Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void showNotification(String title, String text) {
        // Passes the held activity's class rather than the instance, along with the title and
        // text.
        notificationManager.show(mActivity.getClass(), title, text);
    }

    @JavascriptInterface
    public String getAndroidID() {
        // Returns the device's Settings.Secure Android ID string to the page.
        return Settings.Secure.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    @JavascriptInterface
    public void openConsentForm() {
        // Bridge methods are called on a WebView background thread, so loading the form is posted
        // to the UI thread.
        mActivity.runOnUiThread(() -> {
            consentManager.loadForm();
        });
    }

    @JavascriptInterface
    public void updatePermanentNotification(String status, int totalChannels, int totalMissedChannels, int totalPrivates, int totalMissedPrivates) {
        // The status and the four counts are forwarded unchanged.
        notificationManager.updatePermanent(status, totalChannels, totalMissedChannels, totalPrivates, totalMissedPrivates);
    }
}
