/*
 * Checks whether the app is exempt from Android battery optimization and, if it is not, asks the
 * user with a dialog whose positive button opens the system settings.
 * checkAndPromptBatteryOptimization uses isIgnoringBatteryOptimizations, then
 * openBatteryOptimizationSettings, which starts its screens through logAndStartActivity.
 */
package chat.chathispano;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;

import com.safedk.android.utils.Logger;

public class BatteryOptimization {
    public static boolean isIgnoringBatteryOptimizations(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // True only when this app's own package is on the exemption list.
        return powerManager.isIgnoringBatteryOptimizations(context.getPackageName());
    }

    public static void checkAndPromptBatteryOptimization(Context context) {
        if (!isIgnoringBatteryOptimizations(context)) {
            // Shown only when the app is not exempt; the context must be able to host a dialog
            // window, such as an activity, and Cancel just closes the dialog.
            new AlertDialog.Builder(context)
                    .setTitle("Optimización de la batería")
                    .setMessage("Para que la aplicación siga funcionando en segundo plano tienes que deshabilitar la optimización de batería.")
                    .setPositiveButton("Ir a la configuración", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            openBatteryOptimizationSettings(context);
                        }})
                    .setNegativeButton("Cancel", null)
                    .show();
        } else {
            Log.i("BatteryOptimization", "App is already ignoring battery optimization");
        }
    }

    public static void openBatteryOptimizationSettings(Context context) {
        try {
            // Opens the list of apps and their optimization state; the user still has to find this
            // app there and change it.
            Intent intent = new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            logAndStartActivity(context, intent);

            Log.i("BatteryOptimization", "Opening settings");
        } catch (Exception e) {
            // If the first screen cannot be started, the exception lands here and the general
            // settings screen opens instead.
            logAndStartActivity(context, new Intent(Settings.ACTION_SETTINGS));

            Log.i("BatteryOptimization", "Opening settings fallback");
        }
    }

    // SafeDK wrapper: logs the call and skips a null intent
    public static void logAndStartActivity(Context context, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V");
        if (intent == null) {
            return;
        }
        context.startActivity(intent);
    }
}
