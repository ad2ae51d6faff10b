/*
 * Robolectric tests of when the app asks for an in-app review, driven by the chat.chathispano
 * shared preferences. An already_reviewed value of 1 stops it; otherwise last_review_check_ts, or
 * the install time when it is absent, decides: 6 days old is not yet due and 8 days is. When due,
 * start saves the current time at once and requests review info one minute later, which is seen in
 * the PlayCore log. With the ReviewManagerFactory shadow, the request succeeds and a dialog
 * appears; its yes button runs the flow and sets already_reviewed to 1.
 */
package chat.chathispano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.PowerManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ReviewManagerTest {
    /**
     * One day in milliseconds, matching System.currentTimeMillis, so timestamps can be set N days
     * back.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = app.getSharedPreferences("chat.chathispano", Context.MODE_PRIVATE);

    @Before
    public void noBatteryPrompt() {
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("chat.chathispano", true);
    }

    private static boolean requested() {
        // A PlayCore log message naming requestInAppReview is the only sign these tests use that
        // the request was made.
        return ShadowLog.getLogsForTag("PlayCore").stream().anyMatch(log -> log.msg.contains("requestInAppReview"));
    }

    private static void idleMinutes(int minutes) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(minutes));
    }

    @Test
    public void reviewedOrNotYetDueAsksNothing() {
        long now = System.currentTimeMillis();
        prefs.edit().putInt("already_reviewed", 1).apply();
        MainActivityTest.start();
        idleMinutes(2);
        // With already_reviewed at 1, no timestamp is written, so the check stops before the age
        // test.
        assertFalse(prefs.contains("last_review_check_ts"));

        prefs.edit().putInt("already_reviewed", 0).putLong("last_review_check_ts", now - 6 * DAY).apply();
        MainActivityTest.start();
        idleMinutes(2);
        // At six days, the stored timestamp is left as it was.
        assertEquals(now - 6 * DAY, prefs.getLong("last_review_check_ts", 0));

        // No prompt yet: the wait is counted from install.
        prefs.edit().remove("last_review_check_ts").apply();
        // With no timestamp, an install time of now makes it not due, so nothing is saved or
        // requested.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo("chat.chathispano").firstInstallTime = now;
        MainActivityTest.start();
        idleMinutes(2);
        assertFalse(prefs.contains("last_review_check_ts"));
        assertFalse(requested());
    }

    @Test
    public void dueSavesTimeAndRequestsAMinuteLaterAndFailureShowsNoDialog() {
        long now = System.currentTimeMillis();
        prefs.edit().putLong("last_review_check_ts", now - 8 * DAY).apply();
        MainActivityTest.start();
        // The due check saves the current time during start, before any idling.
        assertTrue(prefs.getLong("last_review_check_ts", 0) >= now);
        // Nothing at 59 s and a request at 60 s, so the request waits exactly one minute.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(requested());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(requested());
        // The served review library fails here: there is no Play Store app.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
    }

    private AlertDialog promptWhenDue() {
        // Earlier dialogs are cleared so null means this start showed none; ten days makes it due,
        // and one minute idles past the delay.
        ShadowDialog.reset();
        prefs.edit().putLong("last_review_check_ts", System.currentTimeMillis() - 10 * DAY).apply();
        MainActivityTest.start();
        idleMinutes(1);
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void dueShowsDialogNoDismissesAndYesRunsThePlayFlow() {
        AlertDialog dialog = promptWhenDue();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.review_alert_dialog_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // No closes the dialog without setting already_reviewed, so the prompt can come back when
        // next due.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(prefs.contains("already_reviewed"));

        promptWhenDue().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("already_reviewed", 0));
    }

    @Test
    @Config(shadows = ShadowReviewManagerFactory.class, instrumentedPackages = "com.google.android.play.core.review")
    public void leavingWithinTheMinuteShowsNoPrompt() {
        prefs.edit().putLong("last_review_check_ts", System.currentTimeMillis() - 10 * DAY).apply();
        // Destroyed right after setup, within the minute, the activity shows no dialog once the
        // minute has passed.
        Robolectric.buildActivity(MainActivity.class).setup().destroy();
        idleMinutes(1);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
