/*
 * Hosts the chat screen: a full-screen, portrait activity whose layout holds a web view, an ad
 * banner and a consent link. onCreate builds the shared objects in order: first the ongoing
 * notification, then the exit dialog that uses it, the ad and consent managers, analytics, and
 * finally the web view setup that receives all of them. It ends by scheduling a rating prompt.
 * onStart, onDestroy and the back key act on those objects, so they rely on onCreate having run
 * first. Permission results and activity results are handed to Helper.
 */
package chat.chathispano;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowCompat;

import lib.chathispano.Analytics;

public class MainActivity extends AppCompatActivity {
    private Notifications notificationManager;
    private ChatWebView mWebView;
    private ConsentManager consentManager;
    /**
     * Guards the one-time setup; the permission, battery and media prompts above the guard run
     * before it is checked.
     */
    private boolean firstRun = true;
    private AlertDialog closeDialog;
    private ReviewManager reviewManager;

    @Override
    protected void onDestroy() {
        // Clears the ongoing notification so it does not outlive the screen, and drops any rating
        // prompt still waiting on ReviewManager's handler.
        notificationManager.removePermanent();
        reviewManager.cancel();
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mWebView.onResume();
        onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        mWebView.onResume();
        onResume();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onBackPressed() {
        // The back key never finishes the activity directly; it shows the confirmation dialog
        // built in onCreate with the notification manager.
        closeDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Helper.onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Helper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onStart() {
        super.onStart();
        TextView link = findViewById(R.id.textView);
        // consentManager is only set in onCreate, which runs before onStart, so the click can
        // reopen the consent form.
        link.setOnClickListener(view -> consentManager.loadForm());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Helper.requestPermissions(this, this);

        // === Pedir excepción de optimización de batería ===
        BatteryOptimization.checkAndPromptBatteryOptimization(this);

        // === Solicitar permisos de medios (videos e imágenes) ===
        checkAndRequestMediaPermissions();

        if (!firstRun) {
            return;
        }
        firstRun = false;
        // Window features must be requested before setContentView adds content, which is why this
        // comes before the layout is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        Intent intent = new Intent();
        String packageName = this.getPackageName();
        PowerManager pm = (PowerManager) this.getSystemService(POWER_SERVICE);
        // Sends the user to the system dialog only while the app is still subject to battery
        // optimization, so an app that is already exempt sees nothing.
        if (!pm.isIgnoringBatteryOptimizations(packageName)) {
            intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
            intent.setData(Uri.parse("package:" + packageName));
            startActivity(intent);
        }

        notificationManager = new Notifications(this, MainActivity.class, "chat.chathispano.app", "AppNotifications", R.drawable.logo);
        notificationManager.showPermanent("Chat Hispano", "Chat Hispano", "La red hispana de chat más grande", "Chatea con nosotros", "Chat Hispano", "");
        closeDialog = Helper.createCloseAlert(this, notificationManager, R.string.yes, R.string.no, R.string.close_confirm_message, R.string.close_button_label);
        // The layout has to be set before the web view and banner views are looked up below.
        setContentView(R.layout.activity_main);

        AdsManager adsManager = new AdsManager(this, this, R.id.bannerLogo);

        // The consent manager is handed the ads manager and queried once here, before the web view
        // setup receives it as well.
        consentManager = new ConsentManager(this, this, adsManager);
        consentManager.get();

        Analytics analytics = new Analytics(this, "YOUR_ANALYTICS_TRACKING_ID");
        mWebView = findViewById(R.id.activity_main_webview);
        // Receives the same objects that WebAppInterface's constructor takes: context, activity,
        // analytics, notifications and consent manager.
        Helper.configWebView(this, this, analytics, notificationManager, mWebView, consentManager);

        // Keeps its timestamp and reviewed flag in the "chat.chathispano" preferences file under
        // the two given keys.
        reviewManager = new ReviewManager(this, this, "chat.chathispano", "last_review_check_ts", "already_reviewed");
        reviewManager.check();
    }

    // === Verifica y solicita permisos de medios (videos e imágenes) ===
    private void checkAndRequestMediaPermissions() {
        // From Android 13, reading media needs the separate video and image permissions. Both are
        // requested together when either one is missing, with request code 101, and the answer
        // arrives in onRequestPermissionsResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            boolean videoPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
            boolean imagePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;

            if (!videoPermission || !imagePermission) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_MEDIA_VIDEO, android.Manifest.permission.READ_MEDIA_IMAGES},
                        101);
            }
        } else { // Versiones anteriores (Android 12 o inferior usan READ_EXTERNAL_STORAGE)
            if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE},
                        101);
            }
        }
    }
}
