/*
 * Robolectric tests of the notifications that the page drives through the WebAppInterface bridge.
 * updatePermanentNotification rewrites the big text of the ongoing status notification with id 1.
 * showNotification posts message notifications under ids 2 and up, each opening MainActivity on
 * tap. Destroying the activity removes the status notification but not the messages.
 */
package chat.chathispano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationsTest {
    private static ShadowNotificationManager notifications(MainActivity activity) {
        return shadowOf(activity.getSystemService(NotificationManager.class));
    }

    private static String statusText(MainActivity activity) {
        // The status sentence is read from EXTRA_BIG_TEXT, the expanded text.
        return notifications(activity).getNotification(1).extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString();
    }

    @Test
    public void pageUpdatesStatusWithUnreadCounts() {
        MainActivity activity = MainActivityTest.start();
        WebAppInterface bridge = WebAppInterfaceTest.bridge(activity);
        // The counts are channels, unread channel messages, private chats and unread private
        // messages. A part is left out when its unread count is 0, so (4, 0, 2, 3) gives only the
        // private part and all zeros give the no-unread sentence. When both parts show, privates
        // come first.
        bridge.updatePermanentNotification("Disponible", 0, 0, 0, 0);
        assertEquals("Estado: Disponible. No hay mensajes sin leer", statusText(activity));
        bridge.updatePermanentNotification("Ausente", 4, 0, 2, 3);
        assertEquals("Estado: Ausente. 3 mensajes sin leer en 2 privados", statusText(activity));
        bridge.updatePermanentNotification("Ausente", 4, 5, 2, 0);
        assertEquals("Estado: Ausente. 5 mensajes sin leer en 4 canales", statusText(activity));
        bridge.updatePermanentNotification("Ocupado", 4, 5, 2, 3);
        assertEquals("Estado: Ocupado. 3 mensajes sin leer en 2 privados y 5 mensajes sin leer en 4 canales", statusText(activity));
        assertTrue((notifications(activity).getNotification(1).flags & Notification.FLAG_ONGOING_EVENT) != 0);
    }

    @Test
    public void statusIsRemovedWhenActivityIsDestroyedAndMessagesStay() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Idled as start() does, so start-up work has run before the message is posted.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity activity = controller.get();
        WebAppInterfaceTest.bridge(activity).showNotification("Ana", "Hola");
        // After destroy, the status id 1 is gone while message id 2 remains.
        controller.pause().stop().destroy();
        assertNull(notifications(activity).getNotification(1));
        assertNotNull(notifications(activity).getNotification(2));
    }

    @Test
    public void pageMessagesStackAndOpenTheChatOnTap() {
        MainActivity activity = MainActivityTest.start();
        WebAppInterface bridge = WebAppInterfaceTest.bridge(activity);
        bridge.showNotification("Ana", "Hola");
        bridge.showNotification("Luis", "¿Qué tal?");
        // Three notifications, the status plus messages 2 and 3, so each message takes a new id
        // instead of replacing the last one.
        assertEquals(3, notifications(activity).size());
        Notification second = notifications(activity).getNotification(3);
        assertEquals("Luis", second.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Hola", notifications(activity).getNotification(2).extras.getString(Notification.EXTRA_TEXT));
        assertTrue((second.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        // A tap opens MainActivity, and FLAG_AUTO_CANCEL removes the notification once tapped.
        assertEquals(MainActivity.class.getName(), shadowOf(second.contentIntent).getSavedIntent().getComponent().getClassName());
    }
}
