/*
 * Collects ad consent through Google's User Messaging Platform and then starts ads through
 * AdsManager. get() refreshes the consent info. If consent is already obtained, ads start
 * directly; otherwise the consent form is loaded and shown, and ads start once it is dismissed.
 * The info-update failure path and the form-load failure path also start ads. launchAds loads ads
 * only on its first call and afterwards just pushes the updated consent string, so calling get()
 * again never loads a second set of ads.
 */
package lib.chathispano;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private Context mContext;
    private Activity mActivity;

    private ConsentInformation consentInformation;
    private AdsManager mAdsManager;
    /**
     * Set after the first loadAds, so later launchAds calls only refresh consent.
     */
    private boolean adsLaunched;

    public ConsentManager(Activity activity, Context context, AdsManager adsManager) {
        mActivity = activity;
        mContext = context;
        mAdsManager = adsManager;
        adsLaunched = false;
    }

    private void launchAds() {
        if (!adsLaunched) {
            mAdsManager.loadAds();
            adsLaunched = true;
        } else {
            mAdsManager.updateConsent();
        }
    }

    public void get() {
        ConsentRequestParameters params = new ConsentRequestParameters.Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        consentInformation = UserMessagingPlatform.getConsentInformation(mContext);

        consentInformation.requestConsentInfoUpdate(mActivity, params, new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
            @Override
            public void onConsentInfoUpdateSuccess() {
                // Every status other than OBTAINED is routed to the consent form.
                if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                    launchAds();
                } else {
                    loadForm();
                }
            }
        }, new ConsentInformation.OnConsentInfoUpdateFailureListener() {
            @Override
            public void onConsentInfoUpdateFailure(FormError formError) {
                launchAds();
            }
        });
    }

    public void loadForm() {
        UserMessagingPlatform.loadConsentForm(
                mContext,
                new UserMessagingPlatform.OnConsentFormLoadSuccessListener() {
                    @Override
                    public void onConsentFormLoadSuccess(ConsentForm consentForm) {
                        consentForm.show(
                                mActivity,
                                new ConsentForm.OnConsentFormDismissedListener() {
                                    @Override
                                    public void onConsentFormDismissed(@Nullable FormError formError) {
                                        // Ads start whether or not the dismissal reports an error.
                                        launchAds();
                                    }
                                });
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        launchAds();
                    }
                }
        );
    }
}
