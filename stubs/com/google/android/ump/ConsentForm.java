/*
 * Stand-in for Google's User Messaging Platform (see UserMessagingPlatform): a form that the user
 * dismisses as soon as it is shown.
 */
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class ConsentForm {
    static final String DISMISSED = "consent_form_dismissed";

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    private final Context context;

    ConsentForm(Context context) {
        this.context = context;
    }

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        UserMessagingPlatform.preferences(context).edit().putBoolean(DISMISSED, true).apply();
        listener.onConsentFormDismissed(null);
    }
}
