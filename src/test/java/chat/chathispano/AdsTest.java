/*
 * Robolectric tests of the ads in MainActivity. After start-up, the consent form is answered and a
 * MaxAdView banner takes the place of the bannerLogo view; with no active network the logo stays
 * and the interstitial load is tried again later. Failed loads are counted from APPLOVIN log
 * lines, and timed reloads are checked by idling the main looper for set durations. Consent is
 * driven by writing IAB TCF keys to the default shared preferences before the form closes, then
 * read back from AppLovinPrivacySettings.
 */
package chat.chathispano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.PreferenceManager;

import com.applovin.mediation.ads.MaxAdView;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsTest {
    /**
     * Collects the MaxAdView children of the content root, so a second form dismissal that added
     * another banner would show up as a size of 2.
     */
    private static List<View> banners(MainActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        List<View> banners = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof MaxAdView) {
                banners.add(content.getChildAt(i));
            }
        }
        return banners;
    }

    private static long interstitialFailures() {
        // Counts APPLOVIN log lines whose message is exactly the no-network load failure; the
        // tests read each one as one failed interstitial load.
        return ShadowLog.getLogsForTag("APPLOVIN").stream().filter(log -> log.msg.equals("onAdLoadFailed No active network")).count();
    }

    @Test
    public void consentFormShowsThenBannerReplacesLogo() {
        MainActivity activity = MainActivityTest.start();
        assertEquals(ConsentInformation.ConsentStatus.OBTAINED, UserMessagingPlatform.getConsentInformation(activity).getConsentStatus());
        assertEquals(1, banners(activity).size());
        assertEquals(View.VISIBLE, banners(activity).get(0).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.bannerLogo).getVisibility());
    }

    @Test
    public void offlineShowsLogoAndRetriesInterstitialAMinuteLater() {
        // The network is removed before start, so the first loads at start-up already fail.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        MainActivity activity = MainActivityTest.start();
        assertEquals(View.INVISIBLE, banners(activity).get(0).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bannerLogo).getVisibility());
        assertEquals(1, interstitialFailures());
        // Still one failure at 59 s and a second one at 60 s, which pins the retry delay to one
        // minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertEquals(1, interstitialFailures());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(2, interstitialFailures());
    }

    @Test
    public void displayedInterstitialReloadsThirtyMinutesLater() {
        MainActivityTest.start();
        // The network goes only after start, so the first interstitial loads; any later reload
        // fails and is counted, which shows when it runs.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // No failure after 29 minutes and one after 30 means the reload is scheduled 30 minutes
        // later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(29));
        assertEquals(0, interstitialFailures());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(1));
        assertEquals(1, interstitialFailures());
    }

    private static boolean consentAfterForm(MainActivity activity, String purposeConsents) {
        // The TC string and purpose consents go where the form stores them, so the form dismissal
        // that follows the link click and the looper idle reads these values.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("IABTCF_TCString", "CP0000").putString("IABTCF_PurposeConsents", purposeConsents).apply();
        activity.findViewById(R.id.textView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return AppLovinPrivacySettings.hasUserConsent();
    }

    @Test
    public void consentLinkReopensFormAndLaterDismissalOnlyUpdatesConsent() {
        MainActivity activity = MainActivityTest.start();
        // Consent is still false after start, though the form was already shown then.
        assertFalse(AppLovinPrivacySettings.hasUserConsent());
        assertTrue(consentAfterForm(activity, "1111111111"));
        // Refused: the form still stores a TC string.
        assertFalse(consentAfterForm(activity, "0000000000"));
        assertEquals(1, banners(activity).size());
    }
}
