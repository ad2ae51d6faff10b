/*
 * Stand-in for Google's User Messaging Platform, a consent service that no registry here serves.
 * It has only the members that chat.chathispano.ConsentManager calls, and shows no real form:
 * consent is required until a form has been dismissed, then obtained. It writes no IABTCF_
 * preference.
 */
package com.google.android.ump;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;

import java.util.function.Consumer;

public class UserMessagingPlatform {
    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm consentForm);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation(context);
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success, OnConsentFormLoadFailureListener failure) {
        answer(context, () -> success.onConsentFormLoadSuccess(new ConsentForm(context)), failure::onConsentFormLoadFailure);
    }

    /** Answers on the main looper, with a failure when there is no active network. */
    static void answer(Context context, Runnable online, Consumer<FormError> offline) {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        new Handler(Looper.getMainLooper()).post(() -> {
            if (connectivity.getActiveNetwork() == null) {
                offline.accept(new FormError("No active network"));
            } else {
                online.run();
            }
        });
    }

    static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("user_messaging_platform", Context.MODE_PRIVATE);
    }
}
