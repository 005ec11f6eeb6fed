/*
 * Checks the app's two Firebase services under Robolectric. On token refresh the token must be
 * stored under "token" in the "quiz_hindi_perfs" preferences and posted once, with
 * "sentTokenToServer" later set true; an incoming message must post a notification that opens
 * SplashActivity. Posts are counted from the server record that Host exposes. Each check compares
 * against a count taken before the action, so posts made earlier don't matter.
 */
package com.mileria.quiz.hindi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.mileria.quiz.hindi2016.fcm.GKHindiFirebaseInstanceIDService;
import com.mileria.quiz.hindi2016.fcm.GKHindiFirebaseMessagingService;

import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    /**
     * Read once per test instance; the stored-token assertions and posted() both match this value,
     * so the service must store the same token the test sees.
     */
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("quiz_hindi_perfs", Context.MODE_PRIVATE);
    }

    /**
     * Counts lines of the server record that carry both this token and this app's package name.
     * Posts of other tokens or other apps are never counted.
     */
    private long posted() {
        return Host.serverTokens().lines()
                .filter(l -> l.contains(token) && l.contains(app.getPackageName())).count();
    }

    @Test
    public void tokenRefreshStoresAndPostsTokenOnlyUntilSent() throws Exception {
        GKHindiFirebaseInstanceIDService service =
                Robolectric.buildService(GKHindiFirebaseInstanceIDService.class).create().get();
        long before = posted();
        long start = System.currentTimeMillis();
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("token", null));
        assertTrue(Host.waitFor(() -> prefs.getBoolean("sentTokenToServer", false)));
        // One round trip, measured to size the wait below.
        long trip = System.currentTimeMillis() - start;
        assertEquals(before + 1, posted());

        // Once sent, a refresh with the same token posts nothing.
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("token", null));
        // Waits twice the first round trip, but at least 1 s, so a second post would have arrived
        // before the count. For example, a 300 ms trip waits 1000 ms and an 800 ms trip waits 1600
        // ms.
        Thread.sleep(Math.max(1000, 2 * trip));
        Host.pass(100);
        assertEquals(before + 1, posted());

        // A refresh that replaces an earlier sent token posts the new one.
        prefs.edit().putString("token", "old").commit();
        service.onTokenRefresh();
        assertTrue(Host.waitFor(() -> posted() == before + 2 && prefs.getBoolean("sentTokenToServer", false)));
    }

    @Test
    public void messageShowsNotificationAndStoresActivePublishers() throws Exception {
        GKHindiFirebaseMessagingService service =
                Robolectric.buildService(GKHindiFirebaseMessagingService.class).create().get();
        RemoteMessage message = new RemoteMessage("sender", Map.of("title", "Quiz", "body", "New questions"));
        service.onMessageReceived(message);
        ShadowNotificationManager manager = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE));
        List<Notification> all = manager.getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Quiz", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New questions", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        // Tapping one notification leaves the others able to open the app.
        while (manager.size() < 2) {
            service.onMessageReceived(message);
        }
        for (Notification shown : manager.getAllNotifications()) {
            // send() throws PendingIntent.CanceledException for a canceled intent, so the test
            // fails if tapping one notification disabled another's intent.
            shown.contentIntent.send();
        }

        Host.assertServerPublishersStored(prefs);
    }
}
