/*
 * Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a full-screen ad, ready
 * once loaded, that shows nothing.
 */
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;

public class MaxInterstitialAd {
    private final String adUnitId;
    private MaxAdViewAdListener listener;
    private MaxAd ad;

    public MaxInterstitialAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRequest.load(adUnitId, listener, loaded -> {
            ad = loaded;
            listener.onAdLoaded(loaded);
        });
    }

    public boolean isReady() {
        return ad != null;
    }

    /** An ad is shown once: it must be loaded again before the next show. */
    public void showAd(Activity activity) {
        MaxAd shown = ad;
        ad = null;
        listener.onAdDisplayed(shown);
    }
}
