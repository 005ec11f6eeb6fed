/*
 * Sets up process-wide state once, before any activity runs. onCreate keeps a static reference to
 * itself, opens the private preference store behind AppPreferences, calls DataHelper.prepare,
 * starts a Mint session and seeds default ad-publisher entries for the Splash and Other locations.
 * It then obtains the Firebase Analytics handle. Activities reach it through getInstance() to log
 * screen views and share the same preferences, so both depend on onCreate having run.
 */
package com.mileria.quiz.hindi2016;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.splunk.mint.Mint;

import java.io.IOException;

import unnamed.AppPreferences;
import unnamed.DataHelper;
import unnamed.Logger;

public class GKHindiApp extends Application {

    /**
     * Null until onCreate assigns it; getInstance callers rely on the framework creating the
     * Application before any activity.
     */
    private static GKHindiApp instance = null;
    public static boolean mintStarted = false;

    private FirebaseAnalytics analytics;

    private AppPreferences prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // HomeActivity.sendTokenToServer opens this same file by name directly, so both see the
        // same keys.
        prefs = new AppPreferences(getSharedPreferences("quiz_hindi_perfs", Context.MODE_PRIVATE));

        DataHelper versionHelper = new DataHelper(this);
        // A failing prepare is only printed and startup continues.
        try {
            versionHelper.prepare();
        } catch (IOException e) {
            e.printStackTrace();
        }

        if (!mintStarted) {
            Mint.initAndStartSession(this, getString(R.string.splunk_mint_app_id));
        }

        // Defaults are written only when no publisher is stored yet, so values saved by
        // HomeActivity.fetchPublishers under the same active_publisher_ and publisher_ad_unit_id_
        // keys survive later launches.
        if (TextUtils.isEmpty(prefs.getString("active_publisher_" + "Splash"))) {
            prefs.putString("active_publisher_" + "Splash", "Facebook");
            prefs.putString("publisher_ad_unit_id_" + "Splash", "YOUR_PLACEMENT_ID_SPLASH");
        }


        if (TextUtils.isEmpty(prefs.getString("active_publisher_" + "Other"))) {
            prefs.putString("active_publisher_" + "Other", "Facebook");
            prefs.putString("publisher_ad_unit_id_" + "Other", "YOUR_PLACEMENT_ID_OTHER");
        }

        analytics = FirebaseAnalytics.getInstance(this);
    }

    public static GKHindiApp getInstance() {
        return instance;
    }

    /**
     * A name over 39 characters is only logged, not shortened. Spaces become underscores and the
     * result is used both as the event name and as item_name, e.g. "Help Screen" logs event
     * Help_Screen.
     */
    public void sendScreenView(String screenName) {
        if (screenName.length() > 39) {
            Logger.warn("sendScreenView to length " + screenName);
        }
        screenName = screenName.replaceAll(" ", "_");
        Bundle params = new Bundle();
        params.putString("item_category", "screen");
        params.putString("item_name", screenName);
        analytics.logEvent(screenName, params);
    }

    public AppPreferences getPrefs() {
        return prefs;
    }
}
