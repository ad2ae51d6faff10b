/*
 * Robolectric tests of how the WebView's chrome client serves the page's file inputs and
 * permission requests. A file input first asks for READ_MEDIA_IMAGES with request code 123. A
 * grant starts a chooser for image content, whose picked Uri, or null on cancel, is passed to the
 * callback and collected in uploads; a denial answers the callback with null. The start-up prompt,
 * started for a result with code 200, has to be answered first. Camera, microphone and location
 * requests from the page get every resource they ask for.
 */
package chat.chathispano;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HelperTest {
    /**
     * Each answer to the file input is appended as given, so a null entry records a cancel or a
     * denial and the size counts answers.
     */
    private final List<Uri[]> uploads = new ArrayList<>();

    private static WebChromeClient chromeClient(MainActivity activity) {
        // The chrome client comes from the WebView's shadow, so the tests call its callbacks
        // directly, as the page would.
        return shadowOf((ChatWebView) activity.findViewById(R.id.activity_main_webview)).getWebChromeClient();
    }

    private void chooseFile(MainActivity activity) {
        // uploads::add is the callback that receives the chosen Uris; the chooser parameters are
        // passed as null.
        chromeClient(activity).onShowFileChooser(activity.findViewById(R.id.activity_main_webview), uploads::add, null);
    }

    // The user answers the start-up permission prompt first; until then Android cancels any other
    // permission request at once.
    private static MainActivity startAndAnswerPermissionPrompt() {
        MainActivity activity = MainActivityTest.start();
        ShadowActivity shadow = shadowOf(activity);
        // Drains every activity started for a result at start-up and cancels the one with code
        // 200; the others are dropped, so the next one read is whatever the file input starts.
        for (ShadowActivity.IntentForResult started; (started = shadow.getNextStartedActivityForResult()) != null; ) {
            if (started.requestCode == 200) {
                shadow.receiveResult(started.intent, Activity.RESULT_CANCELED, null);
            }
        }
        return activity;
    }

    @Test
    public void grantedStoragePermissionOpensImageChooserAndReturnsPickOrCancel() {
        MainActivity activity = startAndAnswerPermissionPrompt();
        ShadowActivity shadow = shadowOf(activity);
        chooseFile(activity);
        // The grant is put on the application before the result arrives, so a later permission
        // check sees it.
        assertEquals(123, shadow.getLastRequestedPermission().requestCode);
        assertArrayEquals(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, shadow.getLastRequestedPermission().requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_GRANTED});

        ShadowActivity.IntentForResult chooser = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        assertEquals(activity.getString(R.string.file_explorer_title), chooser.intent.getStringExtra(Intent.EXTRA_TITLE));
        Intent content = chooser.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, content.getAction());
        assertEquals("image/*", content.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // RESULT_OK with data yields a one-element array holding that Uri.
        shadow.receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, uploads.get(0));

        // Already granted: the chooser opens at once.
        chooseFile(activity);
        chooser = shadow.getNextStartedActivityForResult();
        // A cancel delivers null to the callback, not an empty array.
        shadow.receiveResult(chooser.intent, Activity.RESULT_CANCELED, null);
        assertEquals(2, uploads.size());
        assertNull(uploads.get(1));
    }

    @Test
    public void deniedStoragePermissionOpensNothingAndAnswersTheFileInput() {
        MainActivity activity = startAndAnswerPermissionPrompt();
        chooseFile(activity);
        activity.onRequestPermissionsResult(123, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, new int[]{PackageManager.PERMISSION_DENIED});
        // The next started intent is dereferenced, so something is started after the denial; it
        // only has to be something other than a chooser.
        assertNotEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
        assertEquals(1, uploads.size());
        assertNull(uploads.get(0));
    }

    @Test
    public void pageGetsCameraMicrophoneAndLocation() {
        MainActivity activity = MainActivityTest.start();
        String[] resources = {PermissionRequest.RESOURCE_VIDEO_CAPTURE, PermissionRequest.RESOURCE_AUDIO_CAPTURE};
        List<String[]> granted = new ArrayList<>();
        // The request records each grant; deny does nothing, so a denial would leave granted empty
        // and get(0) would throw.
        chromeClient(activity).onPermissionRequest(new PermissionRequest() {
            @Override
            public Uri getOrigin() {
                return Uri.parse("file:///android_asset/index.html");
            }

            @Override
            public String[] getResources() {
                return resources;
            }

            @Override
            public void grant(String[] grantedResources) {
                granted.add(grantedResources);
            }

            @Override
            public void deny() {
            }
        });
        // The grant is expected only after idling, so it comes from a posted task.
        shadowOf(Looper.getMainLooper()).idle();
        assertArrayEquals(resources, granted.get(0));

        List<Boolean> allowed = new ArrayList<>();
        // The callback records the allow flag; a single true means the origin is allowed once and
        // at once.
        chromeClient(activity).onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> allowed.add(allow));
        assertEquals(List.of(true), allowed);
    }
}
