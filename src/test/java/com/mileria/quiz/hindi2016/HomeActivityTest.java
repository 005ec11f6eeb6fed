/*
 * Robolectric tests of HomeActivity. They cover its buttons and background music, game-services
 * sign-in and reconnection, the achievement and score reports from finished games, the rate
 * dialog, the interstitial on return, and the token and ad-publisher exchanges with the app
 * server. open runs the full start-up and then the tasks it posted. Results are read through
 * Robolectric shadows, the Logcat lines Host searches, the app's prefs file, or the server's token
 * file.
 */
package com.mileria.quiz.hindi2016;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import hotchemi.android.rate.AppRate;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private ActivityController<HomeActivity> c;
    private HomeActivity home;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        Host.soundInfo();
        // AppRate keeps its first Application (and its prefs) in a static across tests.
        Field f = AppRate.class.getDeclaredField("singleton");
        f.setAccessible(true);
        f.set(null, null);
        // The app's own prefs file; the token and publisher tests seed and read it directly.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("quiz_hindi_perfs", 0);
    }

    private void open() {
        c = Robolectric.buildActivity(HomeActivity.class);
        home = c.setup().get();
        // setup runs create through resume; pass(0) then runs what start-up posted to the main
        // looper.
        Host.pass(0);
    }

    private SharedPreferences rate() {
        // The rate library's own prefs file, where it counts launches.
        return RuntimeEnvironment.getApplication().getSharedPreferences("android_rate_pref_file", 0);
    }

    private IntentForResult next() {
        // Each call removes the intent it returns, so a second call with no new start gives null.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    private String dialogText() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        return d == null ? null : ((TextView) d.findViewById(android.R.id.message)).getText().toString();
    }

    @Test
    public void buttonsOpenScreensAndShareAndMusicPlaysTwice() {
        open();
        home.playButton.performClick();
        assertEquals(MainActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.helpButton.performClick();
        assertEquals(HelpActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.shareButton.performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("market.android.com/details?id=" + home.getPackageName()));
        assertTrue(home.backgroundMusic.isPlaying());
        // With each sound 1000 ms long, two plays end at 2000 ms, so the music still plays at 1500
        // ms and has stopped by 2500 ms.
        Host.pass(1500);
        assertTrue(home.backgroundMusic.isPlaying());
        Host.pass(1000);
        assertFalse(home.backgroundMusic.isPlaying());
    }

    @Test
    public void playGamesConnectsOnStartAndReconnectsOnClickWhenStopped() {
        open();
        home.achievementButton.performClick();
        IntentForResult r = next();
        assertEquals("com.google.android.gms.games.SHOW_ACHIEVEMENTS", r.intent.getAction());
        // 5001 and 65 are the request codes the screen passes for the achievements and leaderboard
        // screens.
        assertEquals(5001, r.requestCode);
        home.leaderboardButton.performClick();
        r = next();
        assertEquals("com.google.android.gms.games.SHOW_LEADERBOARD", r.intent.getAction());
        assertEquals(65, r.requestCode);
        // Stopping disconnects the games client, so the next tap starts no screen, only a
        // reconnect, and after pass(0) either button works again. The second round swaps the
        // buttons to show that both of them reconnect.
        c.pause().stop();
        home.achievementButton.performClick();
        assertNull(next());
        Host.pass(0);
        home.leaderboardButton.performClick();
        assertEquals(65, next().requestCode);
        c.restart().stop();
        home.leaderboardButton.performClick();
        assertNull(next());
        Host.pass(0);
        home.achievementButton.performClick();
        assertEquals(5001, next().requestCode);
    }

    @Test
    public void gameResultUnlocksLevelAchievementAndSubmitsScore() {
        open();
        home.playButton.performClick();
        String lb = " to " + home.getString(R.string.leaderboard_id);
        c.pause().stop();
        // Sent while the screen is stopped, as after a game. Position 7 unlocks no achievement but
        // still submits its score.
        broadcast(7, 160000);
        assertFalse(Host.logged("Games", "Achievement unlocked"));
        assertTrue(Host.logged("Games", "Score submitted: 160000" + lb));
        c.restart().stop();
        broadcast(10, 2500000);
        // The trailing comma ends the name, so a longer name that merely starts with
        // achievement_3's text won't match.
        assertTrue(Host.logged("Games", "Achievement unlocked: " + home.getString(R.string.achievement_3) + ","));
        assertTrue(Host.logged("Games", "Score submitted: 2500000" + lb));
    }

    private void broadcast(int position, int score) {
        LocalBroadcastManager.getInstance(home).sendBroadcast(
                new Intent("update_achievement").putExtra("position", position).putExtra("score", score));
        // LocalBroadcastManager delivers through the main looper, so pass(0) is what runs the
        // receiver.
        Host.pass(0);
    }

    @Test
    public void connectionFailureStartsOneResolutionOrShowsSignInError() {
        open();
        PendingIntent pi = PendingIntent.getActivity(home, 0, new Intent("resolve"), PendingIntent.FLAG_IMMUTABLE);
        // The first failure goes through sign-in (9001), later ones through the resolution (1001).
        for (int code : new int[] {9001, 1001, 1001}) {
            home.onConnectionFailed(new ConnectionResult(4, pi));
            // Each failure launches the resolution's intent sender once, under the request code
            // for its round; the null check that follows proves there was no second start.
            assertEquals(pi.getIntentSender(), shadowOf(home).getLastIntentSenderRequest().intentSender);
            assertEquals(code, shadowOf(home).getLastIntentSenderRequest().requestCode);
            assertEquals("resolve", shadowOf(home).getNextStartedActivity().getAction());
            assertNull(shadowOf(home).getNextStartedActivity());
            // Reporting the result ends the resolution in progress, which lets the next failure
            // start another.
            home.onActivityResult(code, Activity.RESULT_OK, null);
        }
        assertNull(dialogText());
        open();
        // A fresh screen given a failure with no resolution can only show the sign-in error
        // dialog.
        home.onConnectionFailed(new ConnectionResult(4, null));
        assertEquals("Sign In Error", dialogText());
    }

    @Test
    public void signInResultShowsFailureOrReconnects() {
        open();
        c.pause().stop();
        // A cancelled sign-in shows the failure message; an OK result reconnects even while the
        // screen is stopped, so achievements open after pass(0).
        home.onActivityResult(9001, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.signin_failure), dialogText());
        home.onActivityResult(9001, Activity.RESULT_OK, null);
        Host.pass(0);
        home.achievementButton.performClick();
        assertEquals(5001, next().requestCode);
    }

    @Test
    public void rateDialogAfterTenLaunchesRecordsEachChoice() {
        String[] views = {"Ok", "No_Thanks", "Remind_Me_Later"};
        int[] buttons = {AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL};
        for (int i = 0; i < 3; i++) {
            // Clearing the rate file each round undoes the previous round's choice, and 9 earlier
            // launches make this open the tenth.
            rate().edit().clear().putInt("android_rate_launch_times", 9).commit();
            open();
            assertEquals(home.getString(R.string.message_app_rate), dialogText());
            ShadowAlertDialog.getLatestAlertDialog().getButton(buttons[i]).performClick();
            Host.pass(0);
            assertTrue(Host.logged("Analytics", "event Rate_this_App_-_" + views[i]));
        }
    }

    @Test
    public void noRateDialogBeforeTenLaunches() {
        // Eight earlier launches make this the ninth, one short of the dialog.
        rate().edit().putInt("android_rate_launch_times", 8).commit();
        open();
        assertNull(dialogText());
    }

    @Test
    public void interstitialShownOnReturnButNotOnFirstResumeNorAfterPlay() throws Exception {
        // Stopping short of resume lets the test watch the first resume apart from the return.
        c = Robolectric.buildActivity(HomeActivity.class).create().start();
        home = c.get();
        Host.pass(0);
        c.resume();
        Field f = HomeActivity.class.getDeclaredField("interstitialAd");
        f.setAccessible(true);
        InterstitialAd ad = (InterstitialAd) f.get(home);
        // Loaded but not shown on the first resume. The pause and resume that follows shows the ad
        // and uses it up, and pass(0) loads the next one.
        assertTrue(ad.isLoaded());
        c.pause().resume();
        assertFalse(ad.isLoaded());
        Host.pass(0);
        assertTrue(ad.isLoaded());
        // After Play starts a game, coming back must not show the loaded ad.
        home.playButton.performClick();
        c.pause().resume();
        assertTrue(ad.isLoaded());
    }

    @Test
    public void storedTokenReachesServerAndIsMarkedSent() throws Exception {
        // A random token per test can't match lines the server file kept from other tests.
        String token = UUID.randomUUID().toString();
        prefs.edit().putString("token", token).commit();
        open();
        // waitFor is used because the post runs off the main thread and the flag is written when
        // it succeeds.
        assertTrue(Host.waitFor(() -> Host.serverTokens().contains(token) && prefs.getBoolean("sentTokenToServer", false)));
    }

    @Test
    public void tokenNotPostedWhenMissingOrAlreadySent() throws Exception {
        String token = UUID.randomUUID().toString();
        prefs.edit().putString("token", token).putBoolean("sentTokenToServer", true).commit();
        // First round: the token is already marked sent; second round: there is no token at all.
        // Neither round may post.
        openAndWaitForPublishers();
        prefs.edit().clear().commit();
        openAndWaitForPublishers();
        assertFalse(Host.serverTokens().contains(token));
        assertFalse(prefs.getBoolean("sentTokenToServer", false));
    }

    private void openAndWaitForPublishers() throws Exception {
        open();
        // The publisher fetch serves as the sign that start-up's network round has happened.
        assertTrue(Host.waitFor(() -> "AdMob".equals(prefs.getString("active_publisher_Splash", ""))));
        Thread.sleep(500); // time for a token post, if any, to land too
        Host.pass(0);
    }

    @Test
    public void activePublishersFetchedOverHttpsAndStoredPerLocation() throws Exception {
        List<URI> asked = new CopyOnWriteArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Records every URI the default HTTP stack asks a proxy for and answers direct, so the
        // test sees each request's scheme and path; the system selector is put back in finally.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                asked.add(uri);
                return List.of(Proxy.NO_PROXY);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            open();
            Host.assertServerPublishersStored(prefs);
        } finally {
            ProxySelector.setDefault(system);
        }
        assertTrue(asked.stream().anyMatch(u -> u.getPath().endsWith("publisher/get")));
        // Every publisher request, not just one, must use https.
        assertTrue(asked.stream().noneMatch(u -> u.getPath().endsWith("publisher/get") && !"https".equals(u.getScheme())));
    }
}
