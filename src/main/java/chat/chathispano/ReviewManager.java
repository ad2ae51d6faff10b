/*
 * Schedules the in-app rating flow from Google Play. check() reads two values from a private
 * preferences file; when enough time has passed, it records the time and posts request() to the
 * main thread one minute later. request() asks Play for review info and, if that succeeds, asks
 * the user in a yes/no dialog. A yes hands the task to show(), which launches the flow and, once
 * it completes, sets the reviewed flag that makes check() return early.
 */
package chat.chathispano;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManagerFactory;

/**
 * Offers a rating prompt at most once every {@code days} (7) days and stops after the Play review
 * flow completes once.
 */
public class ReviewManager {
    private int days = 7;
    private String shared_prefs_name;
    private String shared_prefs_item_last_ts;
    private String shared_prefs_item_already_reviewed;
    private Context mContext;
    private Activity mActivity;
    private com.google.android.play.core.review.ReviewManager reviewManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public ReviewManager(Context context, Activity activity, String preferences_name, String preferences_item_last_ts_name, String preferences_item_already_reviewed_name) {
        mContext = context;
        mActivity = activity;
        shared_prefs_name = preferences_name;
        shared_prefs_item_last_ts = preferences_item_last_ts_name;
        shared_prefs_item_already_reviewed = preferences_item_already_reviewed_name;
    }

    public void check() {
        SharedPreferences sharedPref = mContext.getSharedPreferences(shared_prefs_name, Context.MODE_PRIVATE);
        SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
        long ts = System.currentTimeMillis();
        // A stored 1 means the flow already completed; any other value, including the default 0,
        // keeps checking.
        if (sharedPref.getInt(shared_prefs_item_already_reviewed, 0) == 1) {
            return;
        }
        long lastTs = sharedPref.getLong(shared_prefs_item_last_ts, 0);
        // No time is stored yet, so counting starts from the install time and the first prompt
        // waits 7 days from install; the install time itself is not saved.
        if (lastTs == 0) {
            try {
                Context appContext = mContext.getApplicationContext();
                String packageName = appContext.getPackageName();
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    lastTs = mContext.getPackageManager().getPackageInfo(packageName, 0).firstInstallTime;
                } else {
                    lastTs = mContext.getPackageManager()
                            .getPackageInfo(packageName,
                                    PackageManager.PackageInfoFlags.of(0)).firstInstallTime;
                }
            } catch (PackageManager.NameNotFoundException pNfe) {
                // If the package cannot be found, the clock starts now and that time is saved.
                sharedPrefEditor.putLong(shared_prefs_item_last_ts, ts);
                sharedPrefEditor.apply();
                lastTs = ts;
            }
        }
        // 7 days is 604,800,000 ms. Example: an install 8 days ago gives about 691,200,000 ms, so
        // the time is saved and the prompt is queued. Because the time is saved first, a declined
        // or failed prompt waits another full week.
        if ((ts - lastTs) > (days * 24 * 60 * 60 * 1000L)) {
            sharedPrefEditor.putLong(shared_prefs_item_last_ts, ts);
            sharedPrefEditor.apply();
            mHandler.postDelayed(this::request, 60 * 1000); // one minute
        }
    }

    // Drops a prompt still waiting for its minute, so no dialog is built on a finished screen.
    public void cancel() {
        mHandler.removeCallbacksAndMessages(null);
    }

    private void request() {
        // create an instance of the review manager.
        reviewManager = ReviewManagerFactory.create(mContext);
        Task<ReviewInfo> request = reviewManager.requestReviewFlow();
        // If Play cannot supply review info, nothing is shown; the saved timestamp already pushes
        // the next try a week out.
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                DialogInterface.OnClickListener listener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            show(task);
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                builder.setMessage(R.string.review_alert_dialog_message)
                        .setPositiveButton(R.string.yes, listener)
                        .setNegativeButton(R.string.no, listener)
                        .show();
            }
        });
    }

    /**
     * Expects a successful task from request(), which also sets reviewManager; getResult throws on
     * a failed task.
     */
    public void show(Task<ReviewInfo> request) {
        ReviewInfo reviewInfo = request.getResult();
        Task<Void> flow = reviewManager.launchReviewFlow(mActivity, reviewInfo);
        // Play reports success when the flow finishes, not whether a rating was left, so
        // completion alone marks the app as reviewed.
        flow.addOnSuccessListener(task -> {
            SharedPreferences sharedPref = mContext.getSharedPreferences(shared_prefs_name, Context.MODE_PRIVATE);
            SharedPreferences.Editor sharedPrefEditor = sharedPref.edit();
            sharedPrefEditor.putInt(shared_prefs_item_already_reviewed, 1);
            sharedPrefEditor.apply();
        });
    }
}
