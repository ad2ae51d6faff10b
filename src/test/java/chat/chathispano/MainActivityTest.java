/*
 * Robolectric tests of MainActivity's start-up and lifecycle. start() is the launcher that the
 * other test classes share: it runs setup and then idles the main looper, so posted work such as
 * SDK initialization and ad loads has run. The tests check the loaded chat page and its Android
 * bridge, the ongoing status notification with id 1, and the banner as the last content child.
 * They also cover the close dialog on back, the two permission requests, the battery-optimization
 * prompts, and the WebView staying resumed when the activity pauses.
 */
package chat.chathispano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        // setup() runs create, start and resume; the idle that follows lets tasks posted during
        // them finish before any view or preference is checked.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsChatPageStatusNotificationAndAds() {
        MainActivity activity = start();
        ChatWebView chat = activity.findViewById(R.id.activity_main_webview);
        ShadowWebView webView = shadowOf(chat);
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("Android"));
        WebSettings settings = chat.getSettings();
        assertFalse(settings.getAllowFileAccessFromFileURLs());
        assertFalse(settings.getAllowUniversalAccessFromFileURLs());
        // Id 1 is the status notification; FLAG_ONGOING_EVENT keeps the user from swiping it away.
        Notification status = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The banner must be the last child, drawn above the layout.
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
    }

    @Test
    public void backAsksToCloseAndNoKeepsTheAppOpen() {
        MainActivity activity = start();
        // Back does not finish the activity; it opens a dialog titled close_button_label, whose
        // negative button closes the dialog and leaves the activity running.
        activity.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.close_button_label), ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals(activity.getString(R.string.close_confirm_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void startRequestsMissingPermissions() {
        // With nothing granted, the last request at start has code 101 and asks for video and
        // image reads.
        ShadowActivity.PermissionsRequest media = shadowOf(start()).getLastRequestedPermission();
        assertEquals(101, media.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, media.requestedPermissions);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        // With camera and both media permissions granted, a second start's last request has code
        // 200 and lists exactly the seven still missing, in this order.
        ShadowActivity.PermissionsRequest missing = shadowOf(start()).getLastRequestedPermission();
        assertEquals(200, missing.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_AUDIO}, missing.requestedPermissions);
    }

    private static List<String> startedActivities(MainActivity activity) {
        List<String> started = new ArrayList<>();
        // Drains the plainly started activities as action plus data string, so an intent without
        // data reads "null".
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(intent.getAction() + " " + intent.getDataString());
        }
        return started;
    }

    @Test
    public void batteryOptimizedAppPromptsForSettingsAndRequestsExemption() {
        MainActivity activity = start();
        // Without an exemption, start asks the system for one for this package and also shows a
        // dialog; its positive button opens the battery-optimization settings list, without data.
        assertTrue(startedActivities(activity).contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:chat.chathispano"));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS + " null"), startedActivities(activity));
    }

    @Test
    public void exemptAppStartsWithoutBatteryPrompt() {
        // Exempting the package before start suppresses both the dialog and the request.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations("chat.chathispano", true);
        MainActivity activity = start();
        assertNull(ShadowDialog.getLatestDialog());
        assertFalse(startedActivities(activity).contains(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS + " package:chat.chathispano"));
    }

    @Test
    public void chatKeepsRunningWhenPaused() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        ShadowWebView webView = shadowOf((ChatWebView) controller.get().findViewById(R.id.activity_main_webview));
        // Setup does not call the WebView's onResume, but pausing the activity does, so the page
        // keeps running while the activity is paused.
        assertFalse(webView.wasOnResumeCalled());
        controller.pause();
        assertTrue(webView.wasOnResumeCalled());
    }
}
