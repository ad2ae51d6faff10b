/*
 * Static helpers for the main activity: a confirm-before-exit dialog, WebView setup for the
 * bundled chat page, runtime permission requests and an image file chooser. The chooser flow spans
 * several calls. The page's file input triggers onShowFileChooser, which keeps the WebView
 * callback in a static field and checks storage permission. If permission is granted the picker
 * opens; otherwise a permission request is made. The activity must forward
 * onRequestPermissionsResult and onActivityResult here, and those methods answer the pending
 * callback with the picked URI or with null, then clear it.
 */
package lib.chathispano;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;

public class Helper {
    /**
     * Request code for the picker started by openFileExplorer, matched in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;
    /**
     * Request code for the storage permission request, matched in onRequestPermissionsResult;
     * requestPermissions uses 0, which that method ignores.
     */
    private static final int STORAGE_PERMISSION_CODE = 123;
    /**
     * Pending WebView file callback, held across the permission and picker round-trips and set to
     * null once answered.
     */
    private static ValueCallback<Uri[]> mUploadMessage;

    public static AlertDialog createCloseAlert(Context context, Analytics analytics, Notifications notifications, int appCloseOk, int appCloseCancel, int appCloseMessage, int appCloseTitle) {
        // Logged when the dialog is built, not when it is shown.
        analytics.event("Android", "closeAlert");
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setPositiveButton(appCloseOk, (dialogInterface, which) -> {
            analytics.event("Android", "closeAlertPositive");
            dialogInterface.dismiss();
            // Removed first, because nothing after System.exit(0) runs.
            notifications.removePermanent();
            System.exit(0);
        });
        dialog.setNegativeButton(appCloseCancel, (dialogInterface, which) -> {
            analytics.event("Android", "closeAlertNegative");
            dialogInterface.dismiss();
        });
        dialog.setMessage(appCloseMessage);
        dialog.setTitle(appCloseTitle);
        return dialog.create();
    }

    public static void configWebView(Context context, Activity activity, Analytics analytics, Notifications notifications, ChatWebView webView, ConsentManager consentManager) {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // File access lets the page load from app assets, while the two false settings stop
        // scripts in file URLs from reaching other files or other origins.
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setGeolocationEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setDatabaseEnabled(true);
        // Lets media start playing without a user tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                activity.runOnUiThread(() -> {
                    // Only an origin with a file scheme gets every resource it asked for, such as
                    // camera or microphone; any other origin is denied outright.
                    if (isLocalOrigin(request.getOrigin())) {
                        request.grant(request.getResources());
                    } else {
                        request.deny();
                    }
                });
            }

            @Override
            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                boolean allow = origin != null && isLocalOrigin(Uri.parse(origin));
                // The final false means the decision is not remembered, so each request is decided
                // again.
                callback.invoke(origin, allow, false);
            }

            @Override
            public boolean onShowFileChooser(WebView mWebView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Replaces any earlier pending callback; the new one is answered by
                // onRequestPermissionsResult or onActivityResult.
                mUploadMessage = filePathCallback;
                requestStoragePermission(context, activity);
                analytics.event("Kiwi", "FileChooser");
                // Returning true tells the WebView that the app will answer filePathCallback
                // itself.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("JavascriptConsole", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }
        });

        // The page reaches WebAppInterface under the JavaScript name Android; it is added before
        // loadUrl so it exists when the page loads.
        webView.addJavascriptInterface(new WebAppInterface(context, activity, analytics, notifications, consentManager), "Android");
        webView.loadUrl("file:///android_asset/index.html");
    }

    private static boolean isLocalOrigin(Uri origin) {
        // A null origin is never local, and the scheme check ignores case, so FILE and file both
        // match.
        return origin != null && "file".equalsIgnoreCase(origin.getScheme());
    }

    public static void requestPermissions(Context context, Activity activity) {
        ArrayList<String> permissions = new ArrayList<>();
        int hasAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
        int hasCamera = ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int hasModifyAudio = ContextCompat.checkSelfPermission(context, Manifest.permission.MODIFY_AUDIO_SETTINGS);
        int hasLocCoarse = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION);
        int hasLocFine = ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION);

        if (hasAudio != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.RECORD_AUDIO);
        }
        if (hasCamera != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.CAMERA);
        }
        if (hasModifyAudio != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }
        if (hasLocCoarse != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
        if (hasLocFine != PackageManager.PERMISSION_GRANTED) {
            permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        // Only missing permissions are requested; if all five are granted, no dialog appears.
        if (permissions.size() > 0) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[permissions.size()]), 0);
        }
    }

    public static void requestStoragePermission(Context context, Activity activity) {
        int checkStorage = ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE);

        // When permission is already granted the picker opens at once; otherwise it opens later
        // from onRequestPermissionsResult if the user agrees.
        if (checkStorage == PackageManager.PERMISSION_GRANTED) {
            openFileExplorer(activity);
        } else {
            ActivityCompat.requestPermissions(activity, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
        }
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is checked because the storage request asks for one
            // permission; an empty array, as from an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer(activity);
            } else {
                Log.e("chathispano", "onRequestPermissionResult denied");
                if (mUploadMessage != null) {
                    // Answering null ends the page's file request with no file.
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            // A callback already cleared, for example by a denial, leaves nothing to answer.
            if (null == mUploadMessage)
                return;
            Uri result = null;
            // A cancelled pick (result not RESULT_OK) or missing data leaves result null, which is
            // passed on as no file.
            if (data != null && resultCode == Activity.RESULT_OK) {
                result = data.getData();
            }
            if (result == null) {
                mUploadMessage.onReceiveValue(null);
            } else {
                mUploadMessage.onReceiveValue(new Uri[] { result });
            }
            mUploadMessage = null;
        }
    }

    public static void openFileExplorer(Activity activity) {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        // Limits the picker to images and wraps it in a system chooser titled from resources.
        i.setType("image/*");
        activity.startActivityForResult(Intent.createChooser(i, activity.getString(R.string.file_explorer_title)), FILECHOOSER_RESULTCODE);
    }
}
