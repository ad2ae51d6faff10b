/*
 * Static helpers for the main chat screen: a confirm-exit dialog, WebView setup for the bundled
 * page, runtime permission requests and a file picker for the page's file inputs. The file picker
 * is a chain tied together by the static mUploadMessage. onShowFileChooser stores the WebView
 * callback, and requestStoragePermission either opens the picker or asks for permission.
 * onRequestPermissionsResult then opens the picker or answers null, and onActivityResult delivers
 * the chosen URI. The hosting activity has to pass its permission and activity results to these
 * two methods for the chain to finish.
 */
package chat.chathispano;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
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

import com.safedk.android.utils.Logger;

import lib.chathispano.Analytics;

import java.util.ArrayList;

public class Helper {

    private static final int STORAGE_PERMISSION_CODE = 123; // Permisión para acceder a fotos y archivos
    /**
     * Pending WebView file callback; every path that answers it then sets it to null, so each
     * callback is answered at most once.
     */
    private static ValueCallback<Uri[]> mUploadMessage;
    /**
     * Request code of the picker started by openFileExplorer, matched in onActivityResult.
     */
    private static final int FILECHOOSER_RESULTCODE = 1;

    /**
     * Builds the dialog but does not show it; all texts are string resource ids.
     */
    public static AlertDialog createCloseAlert(Context mContext, Notifications mNotifications, int btnExitTxt, int btnCancelTxt, int messageTxt, int titleTxt) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setPositiveButton(
                btnExitTxt, (dialog, which) -> {
                    dialog.dismiss();
                    // The permanent notification is removed first because System.exit ends the
                    // process, and nothing after it runs.
                    mNotifications.removePermanent();
                    System.exit(0);
                });
        builder.setNegativeButton(
                btnCancelTxt, (dialog, which) -> {
                    dialog.dismiss();
                });
        builder.setMessage(messageTxt);
        builder.setTitle(titleTxt);
        return builder.create();
    }

    /**
     * Enables JavaScript, DOM storage and media playback without a user gesture, installs a chrome
     * client that grants the page's requests, exposes WebAppInterface to the page, then loads
     * index.html from the app's assets.
     */
    public static void configWebView(Context mContext, Activity mActivity, Analytics mAnalytics, Notifications mNotifications, ChatWebView mWebview, ConsentManager mConsentManager) {
        WebSettings settings = mWebview.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setAllowFileAccess(true);
        settings.setAllowContentAccess(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);
        settings.setGeolocationEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setDatabaseEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);

        mWebview.setWebChromeClient(new WebChromeClient(){
            @Override
            public void onPermissionRequest(PermissionRequest request) {
                // Concede todos los recursos solicitados
                mActivity.runOnUiThread(() -> {
                    // Every requested resource, such as camera or microphone, is granted on the UI
                    // thread; the app itself still needs the matching Android permissions, which
                    // requestPermissions asks for.
                    request.grant(request.getResources());
                });
            }

            public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
                // Grants location to any origin; false tells WebView not to remember the choice,
                // so the prompt returns and is granted again later.
                callback.invoke(origin, true, false);
            }

            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // Guardar el callback para devolver el archivo elegido
                mUploadMessage = filePathCallback;
                // Solicitar permiso si es necesario
                requestStoragePermission(mContext, mActivity);
                // Returning true commits the app to answering filePathCallback later, with a URI
                // array or with null.
                return true;
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                Log.d("JavascriptConsole", consoleMessage.message() + " -- From line "
                        + consoleMessage.lineNumber() + " of "
                        + consoleMessage.sourceId() );
                // Returning true marks the message as handled, so this log line is the only
                // output.
                return true;
            }
        });

        // Page scripts reach WebAppInterface through a global object named Android.
        mWebview.addJavascriptInterface(new WebAppInterface(mContext, mActivity, mAnalytics, mNotifications, mConsentManager), "Android");

        //We load the web file.
        mWebview.loadUrl("file:///android_asset/index.html");
    }

    /**
     * Collects every listed permission that is not yet granted and asks for all of them in one
     * request; nothing is requested when all are already held.
     */
    public static void requestPermissions(Context mContext, Activity mActivity) {
        // Check each permission and request it if not granted
        ArrayList<String> permissionsToRequest = new ArrayList<>();

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.RECORD_AUDIO);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.CAMERA);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionsToRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        // The READ_MEDIA_* permissions exist only from API 33 (TIRAMISU), so older devices skip
        // them.
        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.READ_MEDIA_IMAGES);
        }

        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.READ_MEDIA_AUDIO);
        }

        if(ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionsToRequest.add(Manifest.permission.READ_MEDIA_VIDEO);
        }

        // If the permissions are not already granted, request them
        if (!permissionsToRequest.isEmpty()) {
            // onRequestPermissionsResult here does not handle request code 200, because it acts
            // only on STORAGE_PERMISSION_CODE.
            ActivityCompat.requestPermissions(mActivity, permissionsToRequest.toArray(new String[0]), 200);
        }
    }

    /**
     * Chooses the image permission that fits the platform: READ_MEDIA_IMAGES from API 33,
     * READ_EXTERNAL_STORAGE before that. The picker opens now if the permission is held, otherwise
     * after onRequestPermissionsResult reports a grant.
     */
    public static void requestStoragePermission(Context mContext, Activity mActivity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Verificar si se otorgó el permiso para acceder a imágenes
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer(mActivity);
            } else {
                // Solicitar el permiso
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_MEDIA_IMAGES}, STORAGE_PERMISSION_CODE);

            }

        } else {
            if (ContextCompat.checkSelfPermission(mContext, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer(mActivity);
            } else {
                // Solicitar permiso solo si se necesita
                ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, STORAGE_PERMISSION_CODE);
            }
        }
    }

    public static void onRequestPermissionsResult(Activity mActivity, int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == STORAGE_PERMISSION_CODE) {
            // Only the first result is checked because this request code always asks for a single
            // permission; an empty array, as after an interrupted request, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openFileExplorer(mActivity);
            } else {
                Log.e("chathispano", "onRequestPermissionResult denied");
                // Answers the pending file input, or the page can't pick a file again.
                if (mUploadMessage != null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                }
            }
        }
    }

    /**
     * Answers the pending callback with the picked URI, or with null when the picker was cancelled
     * or returned nothing; results for other request codes are ignored.
     */
    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == FILECHOOSER_RESULTCODE) {
            if (null != mUploadMessage) {
                Uri[] results = null;
                if (data == null || resultCode != Activity.RESULT_OK || data.getData() == null) {
                    results = null;
                } else {
                    // Only the single URI from getData is passed on, so at most one file reaches
                    // the page.
                    results = new Uri[] { data.getData() };
                }

                mUploadMessage.onReceiveValue(results);
                mUploadMessage = null;
            }
        }
    }

    /**
     * Asks for any openable image through a chooser titled from R.string.file_explorer_title; the
     * result comes back under FILECHOOSER_RESULTCODE.
     */
    public static void openFileExplorer(Activity mActivity) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        logAndStartActivityForResult(mActivity, Intent.createChooser(intent, mActivity.getString(R.string.file_explorer_title)), FILECHOOSER_RESULTCODE);
    }

    // SafeDK wrapper: logs the call and skips a null intent
    public static void logAndStartActivityForResult(Activity activity, Intent intent, int requestCode) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivityForResult(Landroid/content/Intent;I)V");
        if (intent == null) {
            return;
        }
        // The outcome arrives in the activity's onActivityResult, which has to pass it on to
        // Helper.onActivityResult.
        activity.startActivityForResult(intent, requestCode);
    }

}
