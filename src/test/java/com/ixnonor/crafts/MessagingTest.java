/*
 * Tests the app's messaging service on data messages. Each test builds a RemoteMessage from
 * key-value pairs, passes it to onMessageReceived and reads what the shadow NotificationManager
 * holds. The tests cover a link message's channel, its tap Intent and the path through the splash
 * to home. They also cover the big-picture style of a message with an image, and the opted-out and
 * no-permission cases.
 */
package com.ixnonor.crafts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.firebase.messaging.RemoteMessage;
import com.ixnonor.crafts.activity.MainActivity;
import com.ixnonor.crafts.activity.SplashScreen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = app.getSystemService(NotificationManager.class);
    private MyFirebaseMessagingService service;

    @Before
    public void start() {
        TestSupport.startServer();
        // setupService runs the service's creation, so each test gets a fresh service.
        service = Robolectric.setupService(MyFirebaseMessagingService.class);
    }

    /**
     * pairs alternate key and value, so message("link", "a", "title", "b") gives two entries; an
     * odd count throws on the last key.
     */
    private static RemoteMessage message(String... pairs) {
        RemoteMessage.Builder builder = new RemoteMessage.Builder("app");
        for (int i = 0; i < pairs.length; i += 2) {
            builder.addData(pairs[i], pairs[i + 1]);
        }
        return builder.build();
    }

    private List<Notification> posted() {
        return shadowOf(manager).getAllNotifications();
    }

    @Test
    public void aLinkMessagePostsOnItsChannelAndItsTapReachesHomeWithTheLink() {
        // A saved language lets the splash open home rather than the language screen.
        app.getSharedPreferences(app.getPackageName(), 0).edit().putString("languageset", "en").commit();
        Robolectric.buildActivity(SplashScreen.class).setup();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        // The link arrives percent-encoded; the tap Intent is expected to carry it decoded as
        // paper/boat.
        service.onMessageReceived(message("link", "paper%2Fboat", "title", "Fold a boat"));
        // Read without waiting: a message with no image is posted before onMessageReceived
        // returns.
        Notification notification = posted().get(0);
        assertEquals("Others", notification.getChannelId());
        assertNotNull(manager.getNotificationChannel("Others"));
        assertEquals("Fold a boat", notification.extras.getString(Notification.EXTRA_TITLE));

        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(SplashScreen.class.getName(), tap.getComponent().getClassName());
        assertEquals("paper/boat", tap.getStringExtra("link"));
        Robolectric.buildActivity(SplashScreen.class, tap).setup();
        Intent[] home = new Intent[1];
        // Started Intents without a link extra are consumed and skipped; the array cell lets the
        // lambda hand the matching one out.
        TestSupport.waitFor("home", () -> (home[0] = shadowOf(app).getNextStartedActivity()) != null && home[0].hasExtra("link"));
        assertEquals(MainActivity.class.getName(), home[0].getComponent().getClassName());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, home[0]).setup().get();
        assertEquals("paper/boat", main.deepLink);
    }

    @Test
    public void anImageMessagePostsTheBigPicture() {
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("link", "article/1", "title", "Tips",
                "image", "https://images.example/categories/paper.png?size=big"));
        // With an image the notification is posted later, so the test waits for it.
        TestSupport.waitFor("the notification", () -> !posted().isEmpty());
        Notification notification = posted().get(0);
        assertEquals("BeautyTips", notification.getChannelId());
        assertEquals(Notification.BigPictureStyle.class.getName(), notification.extras.getString(Notification.EXTRA_TEMPLATE));
    }

    @Test
    public void optedOutOrWithoutPermissionNothingIsPostedButThePayloadIsKept() {
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", false).apply();
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("link", "paper"));
        // The second message runs with notifications switched on but the permission denied.
        app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).edit().putBoolean("notification", true).apply();
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        service.onMessageReceived(message("link", "knitting"));
        assertTrue(posted().isEmpty());
        // The stored payload is the Map form of the last message only, so the second message
        // replaced the first.
        assertEquals("{link=knitting}", app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE)
                .getString("notifyreceive", ""));
    }
}
