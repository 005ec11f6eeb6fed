/*
 * Static helpers the Robolectric tests share: fixed sound lengths, moving the paused main looper's
 * clock, real-time polling for work done on other threads, Logcat searches, and reading what the
 * app server stored and sent back. Tests call soundInfo in setup, before any sound plays. They use
 * pass for timed main-thread work and waitFor for anything that crosses the network.
 */
package com.mileria.quiz.hindi2016;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The host's part in the tests: sound info, time passing, waiting for the network, Logcat, and
 * what the app server's stand-in received and sends.
 */
final class Host {

    private Host() {
    }

    /** What a device reads from the sound files and Robolectric can't: their length. */
    static void soundInfo() {
        // Every source reports a 1000 ms length and no preparation delay, so a sound ends one
        // second of looper time after it starts.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** Lets the given time pass on the main thread, running what falls due. */
    static void pass(long millis) {
        // idleFor moves the looper clock forward, so pass(0) runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the main thread until the condition holds, for at most 20 s of real time. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            // idle runs due tasks without moving the clock, so results posted from background
            // threads get handled; 20 s of 50 ms sleeps is about 400 polls at most.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Whether Logcat holds a line under the tag that contains the text. */
    static boolean logged(String tag, String text) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
    }

    /** The token lines the app server's stand-in has stored, empty before the first. */
    static String serverTokens() {
        // The path is relative to the working directory the tests run in; the whole file comes
        // back as one string, so callers check it with contains.
        Path tokens = Paths.get("target/server/tokens.tsv");
        try {
            return Files.exists(tokens) ? Files.readString(tokens) : "";
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Waits for the server's publisher list (stubs/server/publishers.tsv) to land in the prefs. */
    static void assertServerPublishersStored(SharedPreferences prefs) throws InterruptedException {
        // Waits on the Other location first, then expects the Splash values to be stored already;
        // Home must stay unset, so only the locations received are written.
        assertTrue(waitFor(() -> "AppLovin".equals(prefs.getString("active_publisher_Other", null))));
        assertEquals("AdMob", prefs.getString("active_publisher_Splash", null));
        assertEquals("ca-app-pub-placeholder/splash", prefs.getString("publisher_ad_unit_id_Splash", null));
        assertEquals("admob-placeholder-signature", prefs.getString("publisher_ad_signature_Splash", null));
        assertEquals("applovin-placeholder-key", prefs.getString("publisher_ad_unit_id_Other", null));
        assertEquals("applovin-placeholder-signature", prefs.getString("publisher_ad_signature_Other", null));
        assertNull(prefs.getString("active_publisher_Home", null));
    }
}
