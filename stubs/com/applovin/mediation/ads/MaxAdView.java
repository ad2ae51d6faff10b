/*
 * Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): a banner, shown as a blank
 * view.
 */
package com.applovin.mediation.ads;

import android.view.View;

import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.sdk.AppLovinSdk;

public class MaxAdView extends View {
    private final String adUnitId;
    private MaxAdViewAdListener listener;

    public MaxAdView(String adUnitId) {
        super(AppLovinSdk.getContext());
        this.adUnitId = adUnitId;
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        AdRequest.load(adUnitId, listener, ad -> {
            listener.onAdLoaded(ad);
            listener.onAdDisplayed(ad);
        });
    }

    /** A blank ad has nothing new to refresh to. */
    public void startAutoRefresh() {
    }
}
