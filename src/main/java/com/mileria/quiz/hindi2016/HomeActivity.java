/*
 * Home menu: it plays a start sound, sends its buttons to the quiz, help, share, achievements and
 * leaderboard screens, and shows an interstitial ad when the user comes back. A Google Play Games
 * client is connected while the activity is visible. When another screen broadcasts
 * "update_achievement" with a position and score, the activity reconnects and
 * pushAchievementsAndScore unlocks the matching achievement and submits the score.
 * onConnectionFailed and onActivityResult share three sign-in flags so only one resolution runs at
 * a time. Creation also posts a saved push token once and fetches ad-publisher settings into the
 * preferences GKHindiApp seeds.
 */
package com.mileria.quiz.hindi2016;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.Player;
import com.google.android.gms.plus.Plus;
import com.google.example.games.basegameutils.BaseGameUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import hotchemi.android.rate.AppRate;
import hotchemi.android.rate.OnClickButtonListener;
import unnamed.AppPreferences;
import unnamed.Logger;

public class HomeActivity extends FragmentActivity implements
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    ImageView playButton, helpButton, shareButton, videosButton, achievementButton, leaderboardButton;
    MediaPlayer backgroundMusic;
    /**
     * Counts replays of the start sound; the completion listener replays only while this is below
     * 1, so the sound plays twice in total.
     */
    int musicPlays = 0;
    private InterstitialAd interstitialAd;
    private GoogleApiClient googleApiClient;
    /**
     * True while a resolution or error dialog is pending; onConnectionFailed returns early while
     * it is set, and showAchievements, showLeaderboard and a sign-in result clear it.
     */
    private boolean resolvingError = false;
    private boolean signInInProgress = false;
    /**
     * True until the first connection failure is handled, which makes that first failure go
     * through the BaseGameUtils sign-in path.
     */
    private boolean firstSignInAttempt = true;
    /**
     * Position from the last broadcast; only values 8 through 15 unlock anything, and
     * pushAchievementsAndScore sets it back to 0 so a later connection does not unlock the same
     * achievement again.
     */
    int achievementIndex = 0;
    /**
     * Unlike the position, this is never reset, so every later push submits the last score
     * received.
     */
    int score = 0;
    /**
     * When false, the next onResume skips the ad and re-arms this flag. It is cleared in onCreate
     * and when the quiz opens, so only returns from other screens or from the background show an
     * ad.
     */
    private boolean showAdOnResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        showAdOnResume = false;
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getString(R.string.admob_id));
        // Reloading on close keeps a fresh ad ready for the next eligible onResume.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                requestAd();
            }
        });
        requestAd();

        // Built once here; onStart connects it and onStop disconnects it, so a connection exists
        // only while the activity is visible.
        googleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_LOGIN)
                .addApi(Games.API)
                .addScope(Games.SCOPE_GAMES)
                .build();

        // Keeps the screen awake and hides the status bar while this activity is shown.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.flags = WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().setAttributes(lp);

        playButton = (ImageView) findViewById(R.id.btnPlay);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(HomeActivity.this, MainActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.screen_right_to_left, R.anim.screen_left_to_right);
                // Returning from the quiz should not pop an ad straight away, so the next onResume
                // only re-arms the flag.
                showAdOnResume = false;
            }
        });

        videosButton = (ImageView) findViewById(R.id.btnVideos);
        videosButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        shareButton = (ImageView) findViewById(R.id.btnShare);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, "KBC 8");
                // The package name is appended so the shared link points to this app's own store
                // listing.
                sharingIntent.putExtra(Intent.EXTRA_TEXT, "I just won 7 CRORE rupees. \n Download now: https://market.android.com/details?id=" + getPackageName());
                startActivity(Intent.createChooser(sharingIntent, "Share using"));
            }
        });

        helpButton = (ImageView) findViewById(R.id.btnHelp);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(HomeActivity.this, HelpActivity.class);
                startActivity(mIntent);
                overridePendingTransition(R.anim.screen_right_to_left, R.anim.screen_left_to_right);
            }
        });

        achievementButton = (ImageView) findViewById(R.id.btnAchievement);
        achievementButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAchievements();
            }
        });

        leaderboardButton = (ImageView) findViewById(R.id.btnLeaderboard);
        leaderboardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLeaderboard();
            }
        });

        GKHindiApp.getInstance().sendScreenView("Home Screen");

        backgroundMusic = MediaPlayer.create(this, R.raw.start);
        backgroundMusic.start();
        // Replays once on completion; the counter stops it after the second play.
        backgroundMusic.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                if (musicPlays < 1) {
                    backgroundMusic.start();
                    musicPlays++;
                }
            }
        });

        AppPreferences prefs = GKHindiApp.getInstance().getPrefs();
        // Only the first visit writes the flag; later visits find it already false.
        if (prefs.getBoolean("isFirstTimeHome", true)) {
            prefs.putBoolean("isFirstTimeHome", false);
        }

        // Stays registered until onDestroy, so broadcasts are received even while another activity
        // covers this one.
        LocalBroadcastManager.getInstance(this).registerReceiver(achievementReceiver, new IntentFilter("update_achievement"));
        showRateDialog();

        // Both network calls run on every creation of this activity; each checks or overwrites
        // stored state, so repeats are harmless to the preferences.
        sendTokenToServer();
        fetchPublishers();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the connect in onStart; checking first avoids disconnecting a client that
        // never connected.
        if (googleApiClient.isConnected()) {
            googleApiClient.disconnect();
        }
    }

    /**
     * Missing extras default to 0, and a position of 0 unlocks nothing. The values are pushed only
     * from onConnected, which connect() leads to once the client connects.
     */
    private BroadcastReceiver achievementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            //extract our message from intent
            achievementIndex = intent.getIntExtra("position", 0);
            score = intent.getIntExtra("score", 0);
            googleApiClient.connect();
        }
    };

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

        // A failure that arrives while a resolution is pending is ignored.
        if (resolvingError) {

            return;
        } else if (signInInProgress || firstSignInAttempt) {
            // Resolved by the sign-in flow below, so only one resolution starts.
        } else if (connectionResult.hasResolution()) {

            try {
                resolvingError = true;
                // Request code 1001 comes back to onActivityResult, which clears the flags and
                // reconnects on success.
                connectionResult.startResolutionForResult(this, 1001);

            } catch (IntentSender.SendIntentException e) {
                // There was an error with the resolution intent. Try again.
                googleApiClient.connect();
            }
        } else {

            // Without a resolution, the error dialog is shown and resolvingError blocks further
            // handling until a button or sign-in result clears it.
            showPlayServicesErrorDialog(connectionResult.getErrorCode());
            resolvingError = true;
        }


        // Both sign-in flags are cleared first so later failures take the branches above.
        // resolvingError stays true only when the helper actually started a resolution under
        // request code 9001.
        if (signInInProgress || firstSignInAttempt) {

            firstSignInAttempt = false;
            signInInProgress = false;

            resolvingError = true;
            if (!BaseGameUtils.resolveConnectionFailure(this, googleApiClient, connectionResult, 9001, "Sign In Error"))
                resolvingError = false;
        }
    }

    private void showPlayServicesErrorDialog(int errorCode) {
        GoogleApiAvailability googleAPI = GoogleApiAvailability.getInstance();
        // Only user-resolvable codes get a dialog; others are silently dropped.
        if (errorCode != ConnectionResult.SUCCESS) {
            if (googleAPI.isUserResolvableError(errorCode)) {
                googleAPI.getErrorDialog(this, errorCode,
                        9000).show();
            }
        }
    }

    @Override
    public void onConnected(Bundle bundle) {

        Log.d("log_tag", "onConnected(): connected to Google APIs");
        // The player is only checked for null and logged; nothing here depends on the name.
        Player p = Games.Players.getCurrentPlayer(googleApiClient);
        if (p == null) {
            Log.w("log_tag", "mGamesClient.getCurrentPlayer() is NULL!");
        } else {
            p.getDisplayName();
        }
        // Every successful connection, whether from onStart, a broadcast or a button, ends by
        // pushing any pending achievement and the score.
        pushAchievementsAndScore();
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d("log_tag", "onStart(): connecting");
        googleApiClient.connect();
    }

    private boolean isConnected() {
        return (googleApiClient != null && googleApiClient.isConnected());
    }

    void pushAchievementsAndScore() {
        // When not connected, nothing is cleared, so the stored position and score wait for the
        // next onConnected.
        if (!isConnected()) {
            return;
        }

        // Report the achievement for the reached position.
        if (achievementIndex == 8) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_1));
        }
        if (achievementIndex == 9) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_2));
        }
        if (achievementIndex == 10) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_3));
        }

        if (achievementIndex == 11) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_4));
        }

        if (achievementIndex == 12) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_5));
        }

        if (achievementIndex == 13) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_6));
        }

        if (achievementIndex == 14) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_7));
        }

        if (achievementIndex == 15) {
            Games.Achievements.unlock(googleApiClient, getString(R.string.achievement_8));
        }

        Log.v("log_tag", "score " + score);
        // The score is submitted on every push, including 0 when no broadcast has arrived yet.
        Games.Leaderboards.submitScore(googleApiClient, getString(R.string.leaderboard_id), score);
        achievementIndex = 0;
    }

    void showLeaderboard() {
        // Request code 65 is not handled in onActivityResult, so closing the leaderboard does
        // nothing further.
        if (isConnected()) {
            startActivityForResult(Games.Leaderboards.getLeaderboardIntent(
                    googleApiClient, getString(R.string.leaderboard_id)), 65);
        } else {
            // Clearing the flag lets onConnectionFailed start a resolution again. After
            // connecting, the user must tap the button again to open the screen.
            resolvingError = false;
            googleApiClient.connect();
        }
    }

    public void showRateDialog() {
        // With zero install days, the prompt becomes eligible after 10 launches counted by
        // monitor(). After "later" it reappears 3 days on, and showRateDialogIfMeetsConditions
        // displays it only when those limits are met.
        AppRate.with(this)
                .setMessage(getString(R.string.message_app_rate))
                .setInstallDays(0)
                .setLaunchTimes(10)
                .setRemindInterval(3)
                .setShowLaterButton(true)
                .setDebug(false)
                .setOnClickButtonListener(new OnClickButtonListener() {
                    @Override
                    public void onClickButton(int action) {
                        // Each dialog button is logged as a separate screen view, so the choices
                        // can be counted in analytics.
                        if (action == DialogInterface.BUTTON_POSITIVE) {
                            GKHindiApp.getInstance().sendScreenView("Rate this App - Ok");
                        } else if (action == DialogInterface.BUTTON_NEGATIVE) {
                            GKHindiApp.getInstance().sendScreenView("Rate this App - No Thanks");
                        } else if (action == DialogInterface.BUTTON_NEUTRAL) {
                            GKHindiApp.getInstance().sendScreenView("Rate this App - Remind Me Later");
                        }
                    }
                })
                .monitor();
        AppRate.showRateDialogIfMeetsConditions(this);
    }

    void showAchievements() {

        if (isConnected()) {
            // Request code 5001 is not handled in onActivityResult either.
            startActivityForResult(Games.Achievements.getAchievementsIntent(googleApiClient), 5001);
        } else {
            resolvingError = false;
            googleApiClient.connect();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int responseCode,
                                    Intent intent) {
        super.onActivityResult(requestCode, responseCode, intent);

        // Only the two sign-in request codes are handled here. Both flags are cleared so a later
        // failure can start a new resolution, and a successful result reconnects.
        if (requestCode == 9001 || requestCode == 1001) {

            signInInProgress = false;
            resolvingError = false;
            if (responseCode == RESULT_OK) {
                googleApiClient.connect();
            } else {
                BaseGameUtils.showActivityResultError(this, requestCode, responseCode, R.string.signin_failure);
            }
        }
    }

    @Override
    public void onConnectionSuspended(int cause) {
        // The connection to the Google Play services was lost for some reason.
        // We call connect() to attempt to re-establish the connection or get a
        // ConnectionResult that we can attempt to resolve.
        Log.d("log_tag", "onConnectionSuspended(): attempting to connect");
        googleApiClient.connect();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A shown ad is followed by a new load; if no ad has finished loading yet, this resume
        // simply shows nothing.
        if (showAdOnResume) {
            // Show the ad if it's ready and load the next one.
            if (interstitialAd.isLoaded()) {
                interstitialAd.show();
                requestAd();
            }
        } else {
            showAdOnResume = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (backgroundMusic != null && backgroundMusic.isPlaying()) {
            backgroundMusic.pause();
            // reset moves the player to its idle state, so the sound does not resume when the
            // activity comes back.
            backgroundMusic.reset();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregister since the activity is about to be closed.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(achievementReceiver);
        super.onDestroy();

        if (backgroundMusic != null) {
            // Released after unregistering, and only when creation produced a player.
            backgroundMusic.release();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    private void requestAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }

    /**
     * Reads the token from the same preference file GKHindiApp opens. It sends only when a
     * non-empty token exists and has not already been marked as sent.
     */
    void sendTokenToServer() {

        final SharedPreferences sharedPrefs = getSharedPreferences("quiz_hindi_perfs", MODE_PRIVATE);
        final String token = sharedPrefs.getString("token", "");
        if (!sharedPrefs.getBoolean("sentTokenToServer", false)) {
            if (token == null || token.equals("")) {
                return;
            }
            StringRequest postRequest = new StringRequest(Request.Method.POST, "http://quiz.example/quizapp/hindi/index.php/addtoken/save",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse(String response) {
                            // Marking the token as sent only on success means failed attempts are
                            // retried on the next creation of this activity.
                            sharedPrefs.edit().putBoolean("sentTokenToServer", true).commit();
                            Logger.debug("response" + response.toString());

                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            Log.e("error", "error to get response" + error.getMessage());
                        }
                    }
            ) {
                @Override
                protected Map<String, String> getParams() {
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("token", token);
                    params.put("app_version_name", "1.5.1");
                    params.put("app_version", String.valueOf(7));
                    params.put("vPackageName", getPackageName());
                    // The device identifier is used when available; otherwise a random one is
                    // generated on each call, so the server sees a different uuid per attempt.
                    String uuid = android.provider.Settings.Secure.getString(getContentResolver(),
                            android.provider.Settings.Secure.ANDROID_ID);
                    if (uuid == null) {
                        uuid = UUID.randomUUID().toString();
                    }
                    Log.v("uuid", uuid);
                    params.put("uuid", uuid);
                    return params;
                }
            };
            // Allows 60 seconds per attempt with one retry, using the library's default backoff
            // multiplier.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            // A new request queue is created for each call rather than shared between the two
            // requests.
            Volley.newRequestQueue(this).add(postRequest);
        }

    }


    /**
     * Posts the package name. For a response with status 1, it stores each active entry's
     * publisher name, ad unit id and signature under keys suffixed with the entry's location. For
     * example, location "Splash" overwrites active_publisher_Splash, seeded by GKHindiApp.
     */
    void fetchPublishers() {

        StringRequest postRequest = new StringRequest(Request.Method.POST, "https://quiz.example/quizapp/apps/index.php/publisher/get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(final String response) {
                        Logger.debug("response" + response.toString());

                        try {
                            JSONObject jo = new JSONObject(response);
                            int status = jo.getInt("status");
                            if (status == 1) {
                                JSONArray dataArr = jo.getJSONArray("data");
                                // A malformed entry throws out of the loop, leaving keys already
                                // written for earlier entries in place.
                                for (int i = 0; i < dataArr.length(); i++) {
                                    JSONObject data = dataArr.getJSONObject(i);
                                    // Only entries with is_active equal to 1 are stored; inactive
                                    // ones leave existing values untouched.
                                    boolean isActive = data.getInt("is_active") == 1;
                                    if (isActive) {
                                        AppPreferences prefs = GKHindiApp.getInstance().getPrefs();
                                        String publisherName = data.getString("publisher_name");
                                        String publisherAdUnitId = data.getString("publisher_ad_unit_id");
                                        String publisherAdSignature = data.getString("publisher_ad_signature");
                                        String location = data.getString("location");
                                        prefs.putString("active_publisher_" + location, publisherName);
                                        prefs.putString("publisher_ad_unit_id_" + location, publisherAdUnitId);
                                        prefs.putString("publisher_ad_signature_" + location, publisherAdSignature);
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        Log.e("error", "error to get response" + error.getMessage());
                    }
                }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("package_name", getPackageName());
                return params;
            }
        };
        postRequest.setRetryPolicy(new DefaultRetryPolicy(60000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        Volley.newRequestQueue(this).add(postRequest);


    }
}
