/*
 * Stand-in for the AppLovin MAX SDK, an ad service that no registry here serves. It has only the
 * members that chat.chathispano.AdsManager calls, and shows blank ads.
 */
package com.applovin.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AppLovinSdk {
    private static Context context;

    public interface SdkInitializationListener {
        void onSdkInitialized(AppLovinSdkConfiguration config);
    }

    public static AppLovinSdk getInstance(Context context) {
        AppLovinSdk.context = context;
        return new AppLovinSdk();
    }

    /** The context the SDK was last got with, on which the stand-in's ads are made. */
    public static Context getContext() {
        return context;
    }

    public void initialize(AppLovinSdkInitializationConfiguration config, SdkInitializationListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> listener.onSdkInitialized(new AppLovinSdkConfiguration()));
    }
}
