/*
 * Runs AppLovin MAX ads for an activity: a full-screen interstitial that is shown as soon as it
 * loads, and a banner added over the activity's content view. The expected order is updateConsent,
 * then initializeApplovin. initializeApplovin pushes hasConsent to the SDK before initializing it,
 * and only the initialization callback starts the interstitial and the banner; loadAds performs
 * both steps. hasConsent is shared state, derived from the IAB TCF keys in default shared
 * preferences, and it is sent to the SDK again whenever updateConsent is called with force. The
 * banner trades visibility with the view whose id is bannerLogo.
 */
package chat.chathispano;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.PreferenceManager;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.applovin.sdk.AppLovinSdk;
import com.applovin.sdk.AppLovinSdkConfiguration;
import com.applovin.sdk.AppLovinSdkInitializationConfiguration;

public class AdsManager {

    private Context mContext;
    private Activity mActivity;
    /**
     * Id of a view in mActivity that is shown while no banner ad is displayed and hidden while one
     * is.
     */
    private int bannerLogo;
    private String consentString;
    /**
     * Starts false and stays false until updateConsent finds a stored TC string; it is the only
     * value setApplovinConsent sends.
     */
    private boolean hasConsent;

    public AdsManager(Context mContext, Activity mActivity, int bannerLogo) {
        this.mContext = mContext;
        this.mActivity = mActivity;
        this.bannerLogo = bannerLogo;
    }

    /**
     * Builds a new interstitial that repeats itself: every load that succeeds is shown at once,
     * each display schedules the next load thirty minutes later, and each load or display failure
     * retries the load after one minute.
     */
    public void interstitialApplovin() {
        MaxInterstitialAd interstitial = new MaxInterstitialAd("YOUR_INTERSTITIAL_AD_UNIT_ID");
        interstitial.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (interstitial.isReady()) {
                    interstitial.showAd(mActivity);
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // 30 * 60 * 1000 = 1,800,000 ms; posting to the main looper makes loadAd run on
                // the UI thread.
                int THIRTY_MINUTES = 30 * 60 * 1000;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadAd();
                    }
                }, THIRTY_MINUTES);
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e("APPLOVIN", "onAdLoadFailed "+error.getMessage());
                // 60 * 1000 = 60,000 ms until the next attempt; each failure schedules another,
                // with no retry limit.
                int ONE_MINUTE = 60 * 1000;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadAd();
                    }
                }, ONE_MINUTE);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e("APPLOVIN", "onAdDisplayFailed "+ad+ " "+error.getMessage());
                int ONE_MINUTE = 60 * 1000;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        interstitial.loadAd();
                    }
                }, ONE_MINUTE);
            }
            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });

        // Starts the cycle; nothing is shown until onAdLoaded fires.
        interstitial.loadAd();
    }

    /**
     * Creates a banner, sizes it from dimension resources, attaches it to the activity's content
     * root and starts loading with auto refresh; its listener switches between the banner and the
     * bannerLogo view.
     */
    public void bannerApplovin() {
        final MaxAdView bannerViewApplovin = new MaxAdView("YOUR_BANNER_AD_UNIT_ID");
        bannerViewApplovin.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // The placeholder is hidden only once an ad is actually on screen, so it stays up
                // while the first ad loads.
                mActivity.findViewById(bannerLogo).setVisibility(View.INVISIBLE);
                bannerViewApplovin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdHidden(MaxAd ad) {

            }

            @Override
            public void onAdClicked(MaxAd ad) {

            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e("APPLOVIN", "onAdLoadFailed "+adUnitId+" "+error.getMessage());
                // On a load failure the banner is hidden and the placeholder is shown again.
                bannerViewApplovin.setVisibility(View.INVISIBLE);
                mActivity.findViewById(bannerLogo).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                Log.e("APPLOVIN", "onAdDisplayFailed "+ad+" "+error.getMessage());
                bannerViewApplovin.setVisibility(View.INVISIBLE);
                mActivity.findViewById(bannerLogo).setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });

        // Height, top margin and paddings come from R.dimen so they can vary by screen
        // configuration; getDimensionPixelSize turns them into whole pixels.
        int heightInPixels = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_height);
        int marginTopInPixels = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_marginTop);
        int paddingTopInPixels = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_paddingTop);
        int paddingBottomInPixels = mActivity.getResources().getDimensionPixelSize(R.dimen.banner_paddingBottom);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, heightInPixels);
        layoutParams.setMargins(0, marginTopInPixels, 0, 0);
        bannerViewApplovin.setLayoutParams(layoutParams);
        bannerViewApplovin.setPadding(0, paddingTopInPixels, 0, paddingBottomInPixels);
        // Stays invisible until onAdDisplayed, so no empty white strip appears before an ad
        // arrives.
        bannerViewApplovin.setVisibility(View.INVISIBLE);
        bannerViewApplovin.setBackgroundColor(Color.parseColor("#ffffff"));
        // android.R.id.content is the activity's FrameLayout content root, which is why
        // FrameLayout.LayoutParams are used; the banner is drawn on top of the existing content at
        // the top edge, pushed down by the margin.
        ViewGroup rootView = mActivity.findViewById(android.R.id.content);
        rootView.addView(bannerViewApplovin);
        bannerViewApplovin.loadAd();
        bannerViewApplovin.startAutoRefresh();
    }


    public void initializeApplovin() {
        // Consent has to reach the SDK before initialize, so that the flag read by updateConsent
        // applies to the very first ad requests.
        setApplovinConsent();

        AppLovinSdkInitializationConfiguration initConfig = AppLovinSdkInitializationConfiguration.builder("YOUR_APPLOVIN_SDK_KEY")
                .setMediationProvider("max")
                .build();
        AppLovinSdk.getInstance(mContext).initialize(initConfig, new AppLovinSdk.SdkInitializationListener() {
            @Override
            public void onSdkInitialized(AppLovinSdkConfiguration config) {
                // SDK initialized and ready to load ads.
                interstitialApplovin();
                // Each call adds another banner view to the content root and starts another
                // interstitial cycle, so initialization is meant to run once; ConsentManager
                // guards this with adsLaunched.
                bannerApplovin();
            }
        });
    }

    public void setApplovinConsent() {
        AppLovinPrivacySettings.setHasUserConsent(hasConsent);
    }

    /**
     * Reads the IAB TCF keys from default shared preferences and derives hasConsent from purpose
     * 1. Example: with a TC string present, IABTCF_PurposeConsents "1011" gives true, while "0111"
     * or a missing key (read as "") gives false.
     */
    public void updateConsent(boolean force) {
        final String IABTCF_TCString = "IABTCF_TCString";
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        String consent = preferences.getString(IABTCF_TCString, null);
        if (consent != null && !consent.isEmpty()) {
            // The TC string is stored even when consent is refused; purpose 1 (store and/or access
            // information on a device) is the first digit of the purpose consents.
            hasConsent=preferences.getString("IABTCF_PurposeConsents", "").startsWith("1");
            consentString=consent;
        }
        else {
            // A missing or empty TC string counts as refusal, and the stored string is reset to
            // empty.
            hasConsent=false;
            consentString="";
        }
        // Without force, the value stays in the fields and reaches the SDK only on the next
        // setApplovinConsent call, which initializeApplovin makes.
        if (force)
        {
            setApplovinConsent();
        }
    }

    /**
     * Passes false because initializeApplovin calls setApplovinConsent itself right afterwards.
     */
    public void loadAds() {
        //We run the ads.
        updateConsent(false);
        this.initializeApplovin();
    }
}
