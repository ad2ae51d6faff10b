/*
 * Stand-in for the AppLovin MAX SDK (see com.applovin.sdk.AppLovinSdk): answers an ad request on
 * the main looper, with a blank ad while there is an active network and a failure without one.
 */
package com.applovin.mediation.ads;

import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.sdk.AppLovinSdk;

import java.util.function.Consumer;

class AdRequest {
    static void load(String adUnitId, MaxAdViewAdListener listener, Consumer<MaxAd> loaded) {
        ConnectivityManager connectivity = AppLovinSdk.getContext().getSystemService(ConnectivityManager.class);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connectivity.getActiveNetwork() == null) {
                listener.onAdLoadFailed(adUnitId, new MaxError("No active network"));
            } else {
                loaded.accept(new MaxAd());
            }
        });
    }
}
