/*
 * Posts two kinds of notifications for one activity class: a single ongoing status notification
 * kept under the fixed id 1, and dismissible message notifications under ids that start at 2 and
 * grow by one per call. showPermanent builds and posts the ongoing one, and removePermanent
 * cancels it. updatePermanent turns a status and unread counts into its expanded text and reposts
 * it under the same id, so it is replaced rather than duplicated. On Android 8 and later each post
 * first registers the channel given to the constructor; older versions use the compat builder,
 * where no channel exists.
 */
package chat.chathispano;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

public class Notifications {
    private Context mContext;
    private Class mClass;
    private String channelId;
    private String channelName;
    private int Logo;
    /**
     * Never changes, so every showPermanent call replaces the same notification and
     * removePermanent can find it.
     */
    private int permanentID = 1;
    /**
     * Next id for show(); starting above permanentID keeps message notifications from replacing
     * the ongoing one.
     */
    private int ID = 2;

    public Notifications(Context context, Class myClass, String ID, String name, int logo) {
        mContext = context;
        mClass = myClass;
        channelId = ID;
        channelName = name;
        Logo = logo;
    }


    public void removePermanent() {
        NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(permanentID);
    }

    public void showPermanent(String channelDescription, String contentTitle, String contentText, String subText, String ticker, String bigText) {
        Notification notification;
        PendingIntent pendingIntent;
        // The logo resource serves as the small icon and, decoded and scaled to the system's
        // large-icon size, as the large icon.
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), Logo);
        int largeIconWidth = mContext.getResources()
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int largeIconHeight = mContext.getResources()
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Bitmap largeIcon = Bitmap.createScaledBitmap(bm, largeIconWidth, largeIconHeight, true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            // Re-registering an existing channel id updates that channel instead of adding a
            // second one, so doing this on every update is fine.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            notificationChannel.setDescription(channelDescription);
            NotificationManager mNotificationManager = mContext.getSystemService(NotificationManager.class);
            mNotificationManager.createNotificationChannel(notificationChannel);
            final Notification.Builder builder = new Notification.Builder(mContext.getApplicationContext(), channelId);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSubText(subText);
            // The badge count is the fixed id, so it always shows 1.
            builder.setNumber(permanentID);
            builder.setTicker(ticker);
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so tapping leaves it in place; removePermanent
            // cancels it.
            builder.setOngoing(true);
            builder.setSmallIcon(Logo);
            builder.setLargeIcon(largeIcon);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // With high importance, each repost through updatePermanent would alert again; this
            // limits sound and vibration to the first post.
            builder.setOnlyAlertOnce(true);
            // bigText must not be null. An empty value leaves the expanded style off, as on the
            // first post from MainActivity.
            if (!bigText.equals("")) {
                builder.setStyle(new Notification.BigTextStyle().bigText(bigText));
            }
            // Tapping launches mClass with the launcher's action and category. FLAG_IMMUTABLE is
            // required for PendingIntents from Android 12 on.
            Intent myIntent = new Intent(mContext, mClass);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent = PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            mNotificationManager.notify(permanentID, notification);
        } else {
            // Before Android 8 there are no channels, so the id argument, here the channel name,
            // has no effect.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext.getApplicationContext(), channelName);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSubText(subText);
            builder.setNumber(permanentID);
            builder.setTicker(ticker);
            builder.setAutoCancel(false);
            builder.setOngoing(true);
            builder.setSmallIcon(Logo);
            builder.setLargeIcon(largeIcon);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            builder.setOnlyAlertOnce(true);
            if (!bigText.equals("")) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(bigText));
            }
            Intent myIntent = new Intent(mContext, mClass);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent = PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(permanentID, notification);
        }
    }

    public void updatePermanent(String status, int channels, int counter_channels, int privates, int counter_privates) {
        String notificationContent;
        // Chooses the text from which unread counters are positive. Example: status X,
        // counter_privates 3 across 2 privates and counter_channels 0 gives "Estado: X. 3 mensajes
        // sin leer en 2 privados". When both are positive, privates are listed before channels.
        // When both are zero or negative, the no-unread text is used.
        if (counter_channels <= 0 && counter_privates <= 0) {
            notificationContent = "Estado: " + status + ". No hay mensajes sin leer";
        } else if (counter_privates > 0 && counter_channels > 0) {
            notificationContent = "Estado: " + status + ". " + counter_privates + " mensajes sin leer en " + privates + " privados";
            notificationContent += " y " + counter_channels + " mensajes sin leer en " + channels + " canales";
        } else {
            notificationContent = "Estado: " + status + ". ";
            if (counter_privates > 0) {
                notificationContent += counter_privates + " mensajes sin leer en " + privates + " privados";
            } else {
                notificationContent += counter_channels + " mensajes sin leer en " + channels + " canales";
            }
        }
        // Only the expanded text changes; the titles are fixed, so the collapsed notification
        // looks the same after each update.
        this.showPermanent("Chat Hispano", "Chat Hispano", "La red hispana de chat más grande", "Chatea con nosotros", "Chat Hispano", notificationContent);
    }

    /**
     * myClass picks the activity a tap opens, and the notification clears itself when tapped.
     */
    public void show(Class myClass, String title, String msg) {
        Notification notification;
        NotificationCompat.Builder builder;
        PendingIntent pendingIntent;
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), Logo);
        int largeIconWidth = mContext.getResources()
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int largeIconHeight = mContext.getResources()
                .getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Bitmap largeIcon = Bitmap.createScaledBitmap(bm, largeIconWidth, largeIconHeight, true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, importance);
            final Notification.Builder builderAPI26 = new Notification.Builder(mContext, channelId);
            builderAPI26.setSmallIcon(Logo);
            builderAPI26.setContentTitle(title);
            builderAPI26.setContentText(msg);
            builderAPI26.setAutoCancel(true);
            builderAPI26.setLargeIcon(largeIcon);
            builderAPI26.setVisibility(Notification.VISIBILITY_PUBLIC);
            Intent myIntent = new Intent(mContext, myClass);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent = PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            builderAPI26.setContentIntent(pendingIntent);
            notification = builderAPI26.build();
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel must exist before notify, or Android 8 and later drop the post.
            mNotificationManager.createNotificationChannel(notificationChannel);
            mNotificationManager.notify(ID, notification);
        } else {
            builder = new NotificationCompat.Builder(mContext, channelName);
            // Without channels, default sound, vibration and lights plus maximum priority give
            // older versions the same urgency that the high-importance channel gives newer ones.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(Logo);
            builder.setContentTitle(title);
            builder.setContentText(msg);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setLargeIcon(largeIcon);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Intent myIntent = new Intent(mContext, myClass);
            myIntent.setAction(Intent.ACTION_MAIN);
            myIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            pendingIntent = PendingIntent.getActivity(mContext, 0, myIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            NotificationManager mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(ID, notification);
        }
        // Each call takes a fresh id, so earlier message notifications stay visible instead of
        // being replaced.
        ID++;
    }
}
