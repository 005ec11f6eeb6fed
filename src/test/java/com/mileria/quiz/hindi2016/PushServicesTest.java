package com.mileria.quiz.hindi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;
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

import unnamed.RemoteMessage;

@RunWith(RobolectricTestRunner.class)
public class PushServicesTest {
    private final String token = FirebaseInstanceId.getInstance().getToken();
    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = app.getSharedPreferences("quiz_hindi_perfs", Context.MODE_PRIVATE);
    }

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
        long trip = System.currentTimeMillis() - start;
        assertEquals(before + 1, posted());

        // Once sent, a later refresh stores the token but posts nothing.
        prefs.edit().putString("token", "old").commit();
        service.onTokenRefresh();
        assertEquals(token, prefs.getString("token", null));
        Thread.sleep(Math.max(1000, 2 * trip));
        Host.pass(100);
        assertEquals(before + 1, posted());
    }

    @Test
    public void messageShowsNotificationAndStoresActivePublishers() throws Exception {
        Robolectric.buildService(GKHindiFirebaseMessagingService.class).create().get()
                .onMessageReceived(new RemoteMessage("sender", Map.of("title", "Quiz", "body", "New questions")));
        List<Notification> all = shadowOf((NotificationManager) app.getSystemService(
                Context.NOTIFICATION_SERVICE)).getAllNotifications();
        assertEquals(1, all.size());
        Notification n = all.get(0);
        assertEquals("Quiz", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New questions", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(SplashActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

        Host.assertServerPublishersStored(prefs);
    }
}
