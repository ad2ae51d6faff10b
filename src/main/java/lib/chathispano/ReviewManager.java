/*
 * Decides when to offer a Google Play in-app review and runs it. check reads the stored timestamp
 * and falls back to the app's first install time. Once seven days have passed since then, it
 * stores now and schedules request on the main thread a minute later. request fetches review info
 * from Play and asks the user with a yes/no dialog. A yes calls show, which launches the Play flow
 * and, on success, sets a stored flag that makes later check calls return at once. Each step is
 * logged as an analytics event.
 */
package lib.chathispano;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.android.gms.tasks.Task;

public class ReviewManager {
    private Context mContext;
    private Activity mActivity;

    private Analytics mAnalytics;

    private com.google.android.play.core.review.ReviewManager reviewManager;

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private String shared_prefs_name, shared_prefs_item_last_ts, shared_prefs_item_already_reviewed;

    /**
     * Length of the waiting window in days, converted to milliseconds in check.
     */
    private int days = 7;

    public ReviewManager(Context context, Activity activity, Analytics analytics, String sharedPrefName, String sharedPrefItemTs, String sharedPrefItemReviewed) {
        mContext = context;
        mActivity = activity;
        mAnalytics = analytics;

        shared_prefs_name = sharedPrefName;
        shared_prefs_item_last_ts = sharedPrefItemTs;
        shared_prefs_item_already_reviewed = sharedPrefItemReviewed;
    }

    public void check() {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(shared_prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();

        long nowTs = System.currentTimeMillis();
        long lastReviewTs = 0;
        boolean someError = false;

        // Only show's success listener writes 1 here; a missing entry reads as 0, so the check
        // continues.
        if(sharedPrefs.getInt(shared_prefs_item_already_reviewed, 0) == 1) return;

        lastReviewTs = sharedPrefs.getLong(shared_prefs_item_last_ts, 0);

        // 0 means nothing is stored yet, so the first check measures from install time; an app
        // installed ten days ago is asked at once.
        if(lastReviewTs == 0) {
            try {
                PackageManager packageManager = mContext.getPackageManager();
                PackageInfo packageInfo = packageManager.getPackageInfo(mContext.getApplicationContext().getPackageName(), 0);
                lastReviewTs = packageInfo.firstInstallTime;
            } catch (PackageManager.NameNotFoundException e) {
                mAnalytics.event("Review", "NoPackageInfo");
                someError = true;
            }
        }

        // Only set when the package lookup fails: storing now makes diffMillis 0, so no request is
        // made this time and the next window starts now.
        if(someError) {
            editor.putLong(shared_prefs_item_last_ts, nowTs);
            editor.apply();
            lastReviewTs = nowTs;
        }

        long diffMillis = nowTs - lastReviewTs;
        // The 24L turns the product into long arithmetic: 7 * 24 * 3600 * 1000 = 604,800,000 ms.
        long checksReviewDiffMillis = days * 24L * 3600L * 1000L;

        // The timestamp is written before the delayed request, so repeated check calls inside the
        // window schedule nothing more, even if no dialog is ever shown.
        if(diffMillis > checksReviewDiffMillis) {
            editor.putLong(shared_prefs_item_last_ts, nowTs);
            editor.apply();

            // Runs one minute later on the main looper; cancel removes it if still pending.
            mHandler.postDelayed(this::request, 1000L * 60L);
        }
    }

    // For the activity's onDestroy: drops a request still waiting for its minute, so no dialog is
    // built on a dead activity.
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void request() {
        mAnalytics.event("Review", "Request");

        // Stored in the field because show reads it, so show works only after request has run.
        reviewManager = ReviewManagerFactory.create(mContext);

        Task<ReviewInfo> reviewManagerTask = reviewManager.requestReviewFlow();

        reviewManagerTask.addOnCompleteListener((task) -> {
            // On failure only an event is logged; the timestamp was already advanced, so the next
            // try waits a full window.
            if (task.isSuccessful()) {
                DialogInterface.OnClickListener alertDialogOnClick = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            mAnalytics.event("Review", "YesPressed");
                            show(task);
                        break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            mAnalytics.event("Review", "NoPressed");
                        break;
                    }
                };

                new AlertDialog.Builder(mContext)
                .setMessage(R.string.review_alert_dialog_message)
                .setPositiveButton(R.string.yes, alertDialogOnClick)
                .setNegativeButton(R.string.no, alertDialogOnClick)
                .show();
            } else {
                mAnalytics.event("Review", "TaskNotSuccessful");
            }
        });
    }

    /**
     * Expects the successful requestReviewFlow task handed over by the dialog's yes button, since
     * getResult reads its ReviewInfo.
     */
    public void show(Task<ReviewInfo> task){
        mAnalytics.event("Review", "Show");

        ReviewInfo reviewInfo = task.getResult();

        Task<Void> taskFlow = reviewManager.launchReviewFlow(mActivity, reviewInfo);

        // Only success sets the reviewed flag; the complete listener below logs whether or not the
        // flow succeeded.
        taskFlow.addOnSuccessListener((result) -> {
            SharedPreferences sharedPrefs = mContext.getSharedPreferences(shared_prefs_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPrefs.edit();

            editor.putInt(shared_prefs_item_already_reviewed, 1);
            editor.apply();

            mAnalytics.event("Review", "Success");
        });

        taskFlow.addOnCompleteListener((result) -> mAnalytics.event("Review", "Complete"));
    }
}
