/*
 * Covers app start and SplashActivity. GKHindiApp must seed per-screen ad publisher prefs only
 * where none are set, create the question database and start crash and analytics logging. The
 * splash hands over to HomeActivity on a timeline measured from its creation: the ad request at 1
 * s, a 3 s fallback when offline, 10 s when no ad network is set, and right after each network's
 * close or failure event. It also covers the READ_PHONE_STATE request. Tests write prefs through
 * publisher() before open(), move time with passTo(), and read hand-overs with home(), which
 * consumes the started intents.
 */
package com.mileria.quiz.hindi2016;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo.DetailedState;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import unnamed.AppPreferences;
import unnamed.InterstitialListener;
import unnamed.QuestionLoader;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private SplashActivity splash;
    /**
     * Uptime taken just before the splash is built; passTo counts from here.
     */
    private long created;

    private static AppPreferences prefs() {
        return GKHindiApp.getInstance().getPrefs();
    }

    /**
     * Writes the two keys for one screen. For example, publisher("Splash", "AdMob", "a") sets
     * active_publisher_Splash=AdMob and publisher_ad_unit_id_Splash=a; tests call it before
     * open().
     */
    private static void publisher(String screen, String name, String id) {
        prefs().putString("active_publisher_" + screen, name);
        prefs().putString("publisher_ad_unit_id_" + screen, id);
    }

    private void open() {
        // Taken before setup so the time setup itself uses is counted toward the splash's
        // timeline.
        created = SystemClock.uptimeMillis();
        splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    /** Lets time pass up to the given time since the splash was created (setup takes some). */
    private void passTo(long millis) {
        // Passes only the remainder. For example, with created 5000 and uptime 5200 after setup,
        // passTo(1000) passes 800 ms and lands at 6000.
        Host.pass(created + millis - SystemClock.uptimeMillis());
    }

    /** Pops the splash's started intents up to the one for the given class or action. */
    private Intent started(String name) {
        // Each call removes one intent, so intents passed over are dropped and a later call only
        // sees intents started after the match; null once none are left.
        for (Intent i; (i = shadowOf(splash).getNextStartedActivity()) != null; ) {
            ComponentName c = i.getComponent();
            // && binds before ||, so the component test only runs when there is a component.
            // Implicit intents such as the settings one can only match by action.
            if (name.equals(i.getAction()) || c != null && name.equals(c.getClassName())) {
                return i;
            }
        }
        return null;
    }

    private boolean home() {
        // Home counts only if its intent was started and the splash is finishing. Because
        // started() consumes intents, a second home() after a true one is false unless Home is
        // started again.
        return started(HomeActivity.class.getName()) != null && splash.isFinishing();
    }

    @Test
    public void appStartSeedsAdPrefsPreparesQuestionsAndStartsReporting() throws Exception {
        GKHindiApp app = GKHindiApp.getInstance();
        // With no prefs set before start, both screens get Facebook and the placeholder placement
        // ids.
        assertEquals("Facebook", prefs().getString("active_publisher_Splash"));
        assertEquals("YOUR_PLACEMENT_ID_SPLASH", prefs().getString("publisher_ad_unit_id_Splash"));
        assertEquals("Facebook", prefs().getString("active_publisher_Other"));
        assertEquals("YOUR_PLACEMENT_ID_OTHER", prefs().getString("publisher_ad_unit_id_Other"));
        assertTrue(app.getDatabasePath("questions.db").exists());
        QuestionLoader loader = new QuestionLoader(app);
        loader.load();
        assertEquals(15, loader.getQuestions().size());
        assertTrue(Host.logged("CrashReporting", "session started"));
        app.sendScreenView("Some Screen Name");
        // Spaces in the screen name become underscores, and the logged text ends with a space:
        // "Some Screen Name" gives "event Some_Screen_Name ".
        assertTrue(Host.logged("Analytics", "event Some_Screen_Name "));
    }

    @Test
    public void appStartKeepsPublishersAlreadySet() {
        publisher("Splash", "AdMob", "a");
        publisher("Other", "AppLovin", "b");
        // Running onCreate again after the publishers are set shows that seeding leaves existing
        // values alone.
        GKHindiApp.getInstance().onCreate();
        assertEquals("AdMob", prefs().getString("active_publisher_Splash"));
        assertEquals("a", prefs().getString("publisher_ad_unit_id_Splash"));
        assertEquals("AppLovin", prefs().getString("active_publisher_Other"));
        assertEquals("b", prefs().getString("publisher_ad_unit_id_Other"));
    }

    @Test
    public void splashRequestsAdAfterOneSecondAndOpensHomeWhenItCloses() {
        open();
        // 999 and 1000 bracket the one-second ad request. With the default Facebook prefs, Home is
        // already open at 1000, after the ad loads and closes.
        passTo(999);
        assertFalse(home());
        passTo(1000);
        assertTrue(Host.logged("Analytics", "event SplashAd_onAdLoaded "));
        assertTrue(home());
    }

    @Test
    public void offlineSplashOpensHomeOnceAfterThreeSecondsWithoutAd() {
        ConnectivityManager cm = GKHindiApp.getInstance().getSystemService(ConnectivityManager.class);
        // A disconnected Wi-Fi network makes the device look offline.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, false));
        open();
        passTo(2999);
        assertFalse(home());
        passTo(3000);
        assertTrue(home());
        // Offline, no ad is requested, so no SplashAd event is logged.
        assertFalse(Host.logged("Analytics", "SplashAd"));
        // Going past the 10 s mark checks that Home is not started a second time.
        passTo(11000);
        assertFalse(home());
    }

    @Test
    public void splashWithoutAdOpensHomeAtTenSeconds() {
        // "None" selects no ad network, so only the 10 s fallback opens Home.
        publisher("Splash", "None", "a");
        open();
        passTo(9999);
        assertFalse(home());
        passTo(10000);
        assertTrue(home());
    }

    @Test
    public void failedAdOpensHomeRightAfterRequest() {
        // An empty unit id makes the Facebook and Google stubs report a failed load; each case
        // names the failure event its network logs.
        opensHomeAtOneSecond("", new String[][] {{"Facebook", "onError"}, {"AdMob", "onAdFailedToLoad"},
                {"AppLovin", "onFailedToReceiveAd"}});
    }

    @Test
    public void interstitialLoadFailureWithoutCodeOpensHome() throws Exception {
        publisher("Splash", "Chartboost", "a");
        open();
        // The Chartboost listener is private, so reflection reaches it and the failure callback is
        // called directly with a null second argument.
        Field f = SplashActivity.class.getDeclaredField("interstitialListener");
        f.setAccessible(true);
        ((InterstitialListener) f.get(splash)).didFailToLoadInterstitial("Default", null);
        assertTrue(home());
        assertTrue(Host.logged("Analytics", "event SplashAd_didFailToLoadInterstitial "));
    }

    // Facebook's show and close are covered by the default-prefs test above.
    @Test
    public void otherNetworksShowTheirAdThenOpenHome() {
        // The non-empty id "a" lets the load succeed, so each network shows its ad and logs its
        // close event.
        opensHomeAtOneSecond("a", new String[][] {{"AdMob", "onAdClosed"}, {"AppLovin", "adHidden"},
                {"Chartboost", "didCloseInterstitial"}});
    }

    /** For each {network, ad event}: Home opens at the 1 s ad request, after that event. */
    private void opensHomeAtOneSecond(String unitId, String[][] cases) {
        // Each case overwrites the Splash prefs and builds a new splash, which started() then
        // reads. The network name is the assertion message, so a failure says which one.
        for (String[] c : cases) {
            publisher("Splash", c[0], unitId);
            open();
            passTo(1000);
            assertTrue(c[0], home());
            assertTrue(c[0], Host.logged("Analytics", "event SplashAd_" + c[1] + " "));
        }
    }

    @Test
    public void grantedPhonePermissionOpensHome() {
        open();
        // Building the splash asks for READ_PHONE_STATE; the answer is delivered by hand with the
        // recorded request code.
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        assertArrayEquals(new String[] {READ_PHONE_STATE}, asked.requestedPermissions);
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_GRANTED});
        assertTrue(home());
    }

    @Test
    public void deniedPhonePermissionExplainsOpensSettingsAndAsksAgain() {
        open();
        PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PERMISSION_DENIED});
        // A denial must show a dialog that can't be dismissed and keep the splash from opening
        // Home.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(home());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work that the button click posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = started(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        assertEquals("package:" + splash.getPackageName(), settings.getDataString());
        // Returning from settings must make a new request; assertNotSame compares identity, so a
        // newly recorded request passes.
        shadowOf(splash).receiveResult(settings, Activity.RESULT_OK, null);
        assertNotSame(asked, shadowOf(splash).getLastRequestedPermission());
    }
}
