/*
 * Robolectric tests of the Android JavaScript bridge, which bridge() takes from the WebView's
 * shadow and the notification tests reuse. Each test calls a bridge method as the page would and
 * checks the effect: consent set from stored TCF values after the form, an analytics event logged,
 * a toast shown and ANDROID_ID returned.
 */
package chat.chathispano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.provider.Settings;

import androidx.preference.PreferenceManager;

import com.applovin.sdk.AppLovinPrivacySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebAppInterfaceTest {
    static WebAppInterface bridge(MainActivity activity) {
        return (WebAppInterface) shadowOf((ChatWebView) activity.findViewById(R.id.activity_main_webview)).getJavascriptInterface("Android");
    }

    @Test
    public void pageOpensConsentFormAndItsDismissalUpdatesAdsConsent() {
        MainActivity activity = MainActivityTest.start();
        assertFalse(AppLovinPrivacySettings.hasUserConsent());
        // The values are stored before the form opens, so its dismissal, run by the idle below,
        // finds full purpose consent.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CP0000").putString("IABTCF_PurposeConsents", "1111111111").apply();
        bridge(activity).openConsentForm();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppLovinPrivacySettings.hasUserConsent());
    }

    @Test
    public void pageSendsAnalyticsEvent() {
        bridge(MainActivityTest.start()).sendAnalyticsEvent("chat", "login");
        // The event shows up as a GoogleAnalytics log line carrying the hit type, category and
        // action.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").stream().anyMatch(log ->
                log.msg.equals("YOUR_ANALYTICS_TRACKING_ID {hitType=event, category=chat, action=login}")));
    }

    @Test
    public void pageShowsToastAndReadsDeviceId() {
        MainActivity activity = MainActivityTest.start();
        // The ID is written after start, so the bridge returns the value set at call time.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        WebAppInterface bridge = bridge(activity);
        bridge.showToast("Conectado");
        assertEquals("Conectado", ShadowToast.getTextOfLatestToast());
        assertEquals("a1b2c3", bridge.getAndroidID());
    }
}
