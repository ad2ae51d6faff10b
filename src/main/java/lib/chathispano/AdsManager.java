/*
 * Shows Smaato banner and interstitial ads, passes any stored consent string to the Bravovia SDK,
 * and logs each ad event through Analytics. initialize(bannerAd) must run before loadAds. It
 * records the banner view id, starts the Smaato SDK, builds the interstitial listener that every
 * interstitial load uses, and starts Bravovia with the current consent. loadAds then requests an
 * interstitial, shown as soon as it loads, and a banner that trades places with a fallback logo
 * view depending on the load result. updateConsent can be called again later to push a newer
 * consent string.
 */
package lib.chathispano;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceManager;

import com.smaato.sdk.banner.ad.BannerAdSize;
import com.smaato.sdk.banner.widget.BannerError;
import com.smaato.sdk.banner.widget.BannerView;
import com.smaato.sdk.core.Config;
import com.smaato.sdk.core.SmaatoSdk;
import com.smaato.sdk.core.log.LogLevel;
import com.smaato.sdk.interstitial.EventListener;
import com.smaato.sdk.interstitial.Interstitial;
import com.smaato.sdk.interstitial.InterstitialAd;
import com.smaato.sdk.interstitial.InterstitialError;
import com.smaato.sdk.interstitial.InterstitialRequestError;

import io.bravovia.Bravovia;

import java.util.Random;

public class AdsManager {
    private Context mContext;
    private Activity mActivity;
    private Analytics mAnalytics;
    /**
     * Resource id of the view shown in the banner's place when no ad is loaded; it is looked up on
     * the activity again in each banner callback.
     */
    private int bannerLogo;

    /**
     * View id of the BannerView, set by initialize and read by bannerAdSmaato; it is 0 until
     * initialize runs.
     */
    private int bannerAd;
    private BannerView bannerViewSmaato;

    /**
     * Built in initializeSmaato and passed to every interstitial load, which is why initialize has
     * to come before loadAds.
     */
    private EventListener eventListenerSmaato;
    private String interstitialIdSmaato = "YOUR_SMAATO_INTERSTITIAL_ID";
    private String bannerIdSmaato = "YOUR_SMAATO_BANNER_ID";

    private int provider;

    public AdsManager(Context context, Activity activity, Analytics analytics, int bannerLogo) {
        mContext = context;
        mActivity = activity;
        mAnalytics = analytics;
        this.bannerLogo = bannerLogo;

        // nextInt(2) yields 0 or 1, picked once per instance.
        provider = new Random().nextInt(2);
        Log.d("AdsManager", "Selected provider: " + provider);
    }

    /**
     * Only requests the ad; the result arrives in eventListenerSmaato, whose onAdLoaded shows it
     * at once.
     */
    private void interstitialAdSmaato() {
        Interstitial.loadAd(interstitialIdSmaato, eventListenerSmaato);
    }

    private void bannerAdSmaato() {
        // Needs bannerAd from initialize; findViewById returns null when that id is not in the
        // activity's current layout.
        bannerViewSmaato = mActivity.findViewById(bannerAd);

        bannerViewSmaato.setEventListener(new BannerView.EventListener() {
            @Override
            public void onAdLoaded(BannerView bannerView) {
                // Hides the logo and shows the banner; onAdFailedToLoad does the reverse, so after
                // each load attempt exactly one of the two is visible.
                mActivity.findViewById(bannerLogo).setVisibility(View.INVISIBLE);
                bannerViewSmaato.setVisibility(View.VISIBLE);
                mAnalytics.event("Ads", "SmaatoBannerLoaded");
            }

            @Override
            public void onAdFailedToLoad(BannerView bannerView, BannerError bannerError) {
                bannerViewSmaato.setVisibility(View.INVISIBLE);
                mActivity.findViewById(bannerLogo).setVisibility(View.VISIBLE);
                mAnalytics.event("Ads", "SmaatoBannerFailed");
            }

            @Override
            public void onAdImpression(@NonNull BannerView bannerView) {
                mAnalytics.event("Ads", "SmaatoBannerImpression");
            }

            @Override
            public void onAdClicked(@NonNull BannerView bannerView) {
                mAnalytics.event("Ads", "SmaatoBannerClicked");
            }

            @Override
            public void onAdTTLExpired(@NonNull BannerView bannerView) {
                mAnalytics.event("Ads", "SmaatoBannerTTLExpired");
            }
        });

        // Asks for a 320x50 banner; the listener is attached above so it is in place when the
        // result comes back.
        bannerViewSmaato.loadAd(bannerIdSmaato, BannerAdSize.XX_LARGE_320x50);
    }

    private void initializeSmaato() {
        // Turns on debug-level SDK logging and limits ad traffic to HTTPS.
        Config config = Config.builder()
                .enableLogging(true)
                .setLogLevel(LogLevel.DEBUG)
                .setHttpsOnly(true)
                .build();
        // The SDK is initialised with the activity's Application object rather than the Activity
        // itself.
        SmaatoSdk.init(mActivity.getApplication(), config, "YOUR_SMAATO_PUBLISHER_ID");
        SmaatoSdk.setGPSEnabled(true);
        SmaatoSdk.setLgpdConsentEnabled(true);

        eventListenerSmaato = new EventListener() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialLoaded");
                interstitialAd.setBackgroundColor(0xff123456);
                // Shows the interstitial as soon as it loads, so calling loadAds puts a
                // full-screen ad over this activity once one is ready.
                interstitialAd.showAd(mActivity);
            }

            @Override
            public void onAdFailedToLoad(@NonNull InterstitialRequestError interstitialRequestError) {
                mAnalytics.event("Ads", "SmaatoInterstitialFailedToLoad");
            }

            @Override
            public void onAdError(@NonNull InterstitialAd interstitialAd, @NonNull InterstitialError interstitialError) {
                mAnalytics.event("Ads", "SmaatoInterstitialAdError");
            }

            @Override
            public void onAdOpened(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialAdOpened");
            }

            @Override
            public void onAdClosed(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialAdClosed");
            }

            @Override
            public void onAdClicked(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialAdClicked");
            }

            @Override
            public void onAdImpression(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialAdImpression");
            }

            @Override
            public void onAdTTLExpired(@NonNull InterstitialAd interstitialAd) {
                mAnalytics.event("Ads", "SmaatoInterstitialTTLExpired");
            }
        };
    }

    public void initializeBravovia() {
        // Starts Bravovia, then straight away forwards any consent string already stored on the
        // device.
        Bravovia.initialize(mContext, "YOUR_BRAVOVIA_APP_KEY", true);
        updateConsent();
    }

    public void updateConsent() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
        // IABTCF_TCString is the key the IAB TCF standard uses for the stored consent string in
        // default SharedPreferences; the result is null until a consent tool has written it.
        String iabString = prefs.getString("IABTCF_TCString", null);

        // A missing or empty string makes no call to Bravovia.
        if (iabString != null && !iabString.isEmpty()) {
            Bravovia.Consent.setIabString(mContext, iabString);
        }
    }

    public void loadAds() {
        interstitialAdSmaato();
        bannerAdSmaato();
    }

    public void initialize(int bannerAd)  {
        // Stored before the SDKs start so that a later loadAds can find the banner view.
        this.bannerAd = bannerAd;

        initializeSmaato();
        initializeBravovia();
    }
}
