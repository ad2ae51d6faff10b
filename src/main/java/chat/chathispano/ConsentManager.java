/*
 * Collects user consent through Google's User Messaging Platform, then starts ads through
 * AdsManager. get requests a consent status update; if consent is already obtained, ads start at
 * once, otherwise loadForm shows the consent form and starts ads after it closes. Every outcome,
 * including load and update failures, ends in launchAds. launchAds loads ads the first time and,
 * on later calls, only reads the stored consent again and applies it.
 */
package chat.chathispano;

import android.app.Activity;
import android.content.Context;

import com.google.android.ump.ConsentForm;
import com.google.android.ump.ConsentInformation;
import com.google.android.ump.ConsentRequestParameters;
import com.google.android.ump.FormError;
import com.google.android.ump.UserMessagingPlatform;

public class ConsentManager {
    private Activity mActivity;
    private Context mContext;
    private ConsentInformation consentInformation;
    /**
     * Makes loadAds run at most once per instance, because each loadAds adds another banner and
     * another interstitial cycle.
     */
    private boolean adsLaunched;
    private AdsManager mAdsManager;

    public ConsentManager(Activity mActivity, Context mContext, AdsManager mAdsManager) {
        this.mActivity = mActivity;
        this.mContext = mContext;
        this.mAdsManager = mAdsManager;
        //By default we are false
        this.adsLaunched = false;
    }

    /**
     * On later calls, such as after a second get, updateConsent(true) reads the stored TC keys
     * again and pushes the result to the SDK straight away.
     */
    private void launchAds() {
        if (!adsLaunched) {
            mAdsManager.loadAds();
            adsLaunched = true;
        } else {
            //Just update the consent to update the string.
            mAdsManager.updateConsent(true);
        }
    }

    public void get() {

        //Params
        ConsentRequestParameters params = new ConsentRequestParameters
                .Builder()
                .setTagForUnderAgeOfConsent(false)
                .build();

        //Info
        consentInformation = UserMessagingPlatform.getConsentInformation(mContext);

        //Request info update
        consentInformation.requestConsentInfoUpdate(
                mActivity,
                params,
                new ConsentInformation.OnConsentInfoUpdateSuccessListener() {
                    @Override
                    public void onConsentInfoUpdateSuccess() {
                        // Any other status (REQUIRED, NOT_REQUIRED or UNKNOWN) goes through
                        // loadForm; if no form can be loaded, its failure path still launches ads.
                        if (consentInformation.getConsentStatus() == ConsentInformation.ConsentStatus.OBTAINED) {
                            //Consent already obtained
                            launchAds();
                        } else {
                            //Consent not completed
                            loadForm();
                        }
                    }
                },
                new ConsentInformation.OnConsentInfoUpdateFailureListener() {
                    // Ads start even when the update fails; AdsManager then uses whatever TC
                    // string is already stored, or no consent if there is none.
                    @Override
                    public void onConsentInfoUpdateFailure(FormError formError) {
                        // Handle the error.
                        launchAds();
                    }
                }
        );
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
                                    public void onConsentFormDismissed(FormError formError) {
                                        // Runs whether the form closed normally or with an error;
                                        // launchAds reads back the user's choice from preferences.
                                        launchAds();
                                    }
                                }
                        );
                    }
                },
                new UserMessagingPlatform.OnConsentFormLoadFailureListener() {
                    @Override
                    public void onConsentFormLoadFailure(FormError formError) {
                        // Handle the error.
                        launchAds();
                    }
                }
        );
    }
}
