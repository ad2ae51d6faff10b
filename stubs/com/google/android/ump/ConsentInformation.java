/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): the consent status.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

/**
 * Status is OBTAINED only once this stub's ConsentForm has stored its dismissed flag, and the
 * update request ignores its parameters.
 */
public class ConsentInformation {
    public enum ConsentStatus { REQUIRED, OBTAINED }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    private final Context context;

    ConsentInformation(Context context) {
        this.context = context;
    }

    public ConsentStatus getConsentStatus() {
        return UserMessagingPlatform.preferences(context).getBoolean(ConsentForm.DISMISSED, false)
                ? ConsentStatus.OBTAINED : ConsentStatus.REQUIRED;
    }

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
            OnConsentInfoUpdateSuccessListener success, OnConsentInfoUpdateFailureListener failure) {
        UserMessagingPlatform.answer(context, success::onConsentInfoUpdateSuccess, failure::onConsentInfoUpdateFailure);
    }
}
