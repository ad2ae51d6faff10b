package chat.chathispano;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.mediation.ads.MaxAdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static MainActivity start() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void startShowsChatPageStatusNotificationAndAds() {
        MainActivity activity = start();
        ShadowWebView webView = shadowOf((ChatWebView) activity.findViewById(R.id.activity_main_webview));
        assertEquals("file:///android_asset/index.html", webView.getLastLoadedUrl());
        assertNotNull(webView.getJavascriptInterface("Android"));
        Notification status = shadowOf(activity.getSystemService(NotificationManager.class)).getNotification(1);
        assertTrue((status.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(content.getChildCount() - 1) instanceof MaxAdView);
    }
}
