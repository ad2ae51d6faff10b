/*
 * Posts two kinds of notification under one channel id. The first is a single ongoing status
 * notification with the fixed id 1; the second is dismissible message notifications with ids from
 * 2 upward, each new one taking the next id so none replaces another. updatePermanent builds the
 * status text from unread counts and reposts the ongoing notification through showPermanent, and
 * removePermanent cancels it. Both posting methods branch on API 26: from there up they use
 * Notification.Builder with a high-importance channel, and below it NotificationCompat.
 */
package lib.chathispano;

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
    /**
     * Fixed id, so each showPermanent call replaces the same notification and removePermanent can
     * cancel it.
     */
    private int permanentID = 1;
    /**
     * Next id for show(); it starts above permanentID and grows by one per call.
     */
    private int ID = 2;

    private Context mContext;
    private String channelId;
    private String channelName;
    private Class mClass;
    /**
     * Drawable resource id used as the small icon and, once decoded and scaled, as the large icon.
     */
    private int Logo;

    public Notifications(Context context, Class activityClass, String channelId, String channelName, int drawable_logo) {
        mContext = context;
        mClass = activityClass;
        this.channelId = channelId;
        this.channelName = channelName;
        Logo = drawable_logo;
    }

    public void removePermanent() {
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(permanentID);
    }

    public void showPermanent(String description, String contentTitle, String contentText, String subText, String ticker, String bigContentText) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), Logo);
        int largeIconWidth = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int largeIconHeight = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        // Scaled to the system's large-icon size; the final true turns on filtering while scaling.
        Bitmap largeIcon = Bitmap.createScaledBitmap(bm, largeIconWidth, largeIconHeight,true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26 a notification needs a channel; creating it again with the same id keeps
            // it present and updates its name and description.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription(description);
            NotificationManager notificationManager = mContext.getSystemService(NotificationManager.class);
            notificationManager.createNotificationChannel(notificationChannel);

            Notification.Builder builder = new Notification.Builder(mContext.getApplicationContext(), channelId);
            builder.setContentTitle(contentTitle);
            builder.setContentText(contentText);
            builder.setSubText(subText);
            // Sets the badge number to 1 (permanentID), not to a message count.
            builder.setNumber(permanentID);
            builder.setTicker(ticker);
            builder.setAutoCancel(false);
            // Ongoing and not auto-cancelled, so tapping leaves it in place; removePermanent
            // cancels it by id.
            builder.setOngoing(true);
            builder.setSmallIcon(Logo);
            builder.setLargeIcon(largeIcon);
            builder.setVisibility(Notification.VISIBILITY_PUBLIC);
            // Later reposts under the same id update the text without alerting again.
            builder.setOnlyAlertOnce(true);

            // bigContentText must not be null; an empty string leaves out the expanded text style.
            if (!bigContentText.equals("")) {
                Notification.BigTextStyle textStyle = new Notification.BigTextStyle().bigText(bigContentText);
                builder.setStyle(textStyle);
            }

            Intent notificationIntent = new Intent(mContext, mClass);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // ACTION_MAIN with CATEGORY_LAUNCHER matches a launcher tap on the activity; from API
            // 31 a PendingIntent must state its mutability, here immutable.
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
            notificationManager.notify(permanentID, builder.build());
        } else {
            // Below API 26 there are no channels, and the compat builder ignores the channel
            // argument.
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

            if (!bigContentText.equals("")) {
                NotificationCompat.BigTextStyle textStyle = new NotificationCompat.BigTextStyle().bigText(bigContentText);
                builder.setStyle(textStyle);
            }

            Intent notificationIntent = new Intent(mContext, mClass);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);

            builder.setContentIntent(pendingIntent);
            Notification notification = builder.build();

            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(permanentID, notification);
        }
    }

    public void updatePermanent(String status, int totalChannels, int totalMissedChannels, int totalPrivates, int totalMissedPrivates) {
        String bigText;
        // Example with status "Conectado": 3 unread in 2 privates and none in channels gives
        // "Estado: Conectado. 3 mensajes sin leer en 2 privados". If there are also 5 unread in 4
        // channels, " y 5 mensajes sin leer en 4 canales" is appended. With nothing unread, the
        // text says there are no unread messages.
        if (totalMissedChannels > 0 || totalMissedPrivates > 0) {
            bigText = "Estado: " + status + ". ";
            // True unless both missed counts are positive, so this branch reports whichever single
            // kind has unread messages.
            if (!(totalMissedPrivates > 0) || !(totalMissedChannels > 0)) {
                if (totalMissedPrivates > 0) {
                    bigText += totalMissedPrivates + " mensajes sin leer en " + totalPrivates + " privados";
                } else {
                    bigText += totalMissedChannels + " mensajes sin leer en " + totalChannels + " canales";
                }
            } else {
                bigText += totalMissedPrivates + " mensajes sin leer en " + totalPrivates + " privados";
                bigText += " y " + totalMissedChannels + " mensajes sin leer en " + totalChannels + " canales";
            }
        } else {
            bigText = "Estado: " + status + ". No hay mensajes sin leer";
        }
        // Title, content, subtext and ticker are fixed; only the expanded text changes with the
        // counts.
        showPermanent("Chat Hispano", "Chat Hispano", "La red hispana de chat más grande", "Chatea con nosotros", "Chat Hispano", bigText);
    }

    public void show(Class mainActivity, String title, String text) {
        Bitmap bm = BitmapFactory.decodeResource(mContext.getResources(), Logo);
        int largeIconWidth = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_width);
        int largeIconHeight = mContext.getResources().getDimensionPixelSize(android.R.dimen.notification_large_icon_height);
        Bitmap largeIcon = Bitmap.createScaledBitmap(bm, largeIconWidth, largeIconHeight, true);
        NotificationCompat.Builder builder;
        Notification notification;

        // Uses the same channelId as the ongoing notification, so both post to one channel and
        // share its high importance.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            Notification.Builder builderAPI26 = new Notification.Builder(mContext, channelId);
            builderAPI26.setSmallIcon(Logo);
            builderAPI26.setContentTitle(title);
            builderAPI26.setContentText(text);
            builderAPI26.setAutoCancel(true);
            builderAPI26.setLargeIcon(largeIcon);
            builderAPI26.setVisibility(Notification.VISIBILITY_PUBLIC);
            Intent notificationIntent = new Intent(mContext, mainActivity);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            builderAPI26.setContentIntent(pendingIntent);
            notification = builderAPI26.build();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created before notify because on API 26 and up a post to a channel
            // that does not exist is not shown.
            notificationManager.createNotificationChannel(notificationChannel);
            notificationManager.notify(ID, notification);
        } else {
            builder = new NotificationCompat.Builder(mContext, channelName);
            // Below API 26, default sound, vibration and lights plus maximum priority take the
            // place of the channel importance used on newer releases.
            builder.setDefaults(Notification.DEFAULT_ALL);
            builder.setSmallIcon(Logo);
            builder.setContentTitle(title);
            builder.setContentText(text);
            builder.setAutoCancel(true);
            builder.setPriority(NotificationCompat.PRIORITY_MAX);
            builder.setLargeIcon(largeIcon);
            builder.setVisibility(NotificationCompat.VISIBILITY_PUBLIC);
            Intent notificationIntent = new Intent(mContext, mainActivity);
            notificationIntent.setAction(Intent.ACTION_MAIN);
            notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
            builder.setContentIntent(pendingIntent);
            notification = builder.build();
            NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.notify(ID, notification);
        }
        // The first show() posts id 2 and the next id 3, so earlier message notifications remain
        // until tapped or dismissed.
        ID++;
    }
}
