/*
 * Shows a full-screen splash while one interstitial ad loads and plays, then starts HomeActivity
 * and finishes. The adScreen key picks one ad provider in onCreate, and that branch sets up the
 * provider's objects. requestNewAd later starts the load on the same branch, and the matching
 * listener shows the ad as soon as it arrives, then opens the home screen when the ad closes or
 * fails. Three main-thread timers drive the flow. With no network the app moves on after 3 s;
 * otherwise the ad is requested after 1 s, and at 10 s the home screen opens unless adLoaded was
 * set. Alongside this, the READ_PHONE_STATE permission is requested, and a denial leads the user
 * to the app's settings page.
 */
package com.mileria.quiz.hindi2016;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.PermissionChecker;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Window;
import android.view.WindowManager;

import com.facebook.ads.AbstractAdListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAdListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdBootstrap;
import unnamed.AdErrors;
import unnamed.AdEventListener;
import unnamed.AdInstance;
import unnamed.AdManager;
import unnamed.AdReceiveListener;
import unnamed.BaseActivity;
import unnamed.InterstitialListener;
import unnamed.InterstitialManager;
import unnamed.Logger;
import unnamed.NetworkUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Kept final with a constant initializer so it can serve as a case label in
     * onRequestPermissionsResult, where it matches the permission prompt to its answer.
     */
    private final int permissionRequestCode = 10;
    /**
     * Request code for the app settings page; onActivityResult matches it to ask for the
     * permission again when the user comes back.
     */
    private final int settingsRequestCode = 12;
    /**
     * Delays in milliseconds for the three timers posted in onCreate.
     */
    private long networkFailDelay = 3000, maxSplashTime = 10000, adRequestDelay = 1000;
    /**
     * Set by any provider's loaded, opened or displayed callback; the 10 s timer reads it so it
     * does not navigate away once an ad has arrived.
     */
    private boolean adLoaded = false;
    /**
     * Key passed to the BaseActivity provider checks and ad id lookups; it decides which single
     * provider branch runs here and in requestNewAd.
     */
    private String adScreen = "Splash";
    private AdManager adManager;
    private InterstitialAd interstitialAd;
    private com.facebook.ads.InterstitialAd facebookInterstitial;
    /**
     * Set when the Facebook interstitial is displayed; onResume and onInterstitialDismissed use it
     * to move on only after an ad was actually shown.
     */
    private boolean interstitialDisplayed = false;

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        // Window features must be requested before setContentView, so this order has to stay.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN );
        setContentView( R.layout.activity_splash );

        // The branches are tested in a fixed order and only the first match is set up; if none
        // matches, no ad object exists, requestNewAd does nothing, and only the timers and the
        // permission flow lead to the home screen.
        if (usesInterstitialManager( adScreen )) {
            InterstitialManager.startWithAppId( this, getAdId( adScreen ), getAdSignature( adScreen ) );

            InterstitialManager.onCreate( this );
        } else if (usesAdMob( adScreen )) {
            interstitialAd = new InterstitialAd( this );
            interstitialAd.setAdUnitId( getAdId( adScreen ) );
            // The listener is attached here, before requestNewAd starts any load, so load, open
            // and close events reach this activity.
            interstitialAd.setAdListener( googleAdListener );
        } else if (usesAppLovin( adScreen )) {
            AdBootstrap.init( SplashActivity.this, getAdId( adScreen ), false );
            AdManager.prepare();
        } else if (usesFacebook( adScreen )) {
            facebookInterstitial = new com.facebook.ads.InterstitialAd( SplashActivity.this, getAdId( adScreen ) );
            facebookInterstitial.setAdListener( facebookAdListener );
        }
        // Without a connection no ad is requested; the home screen opens after networkFailDelay
        // (3000 ms).
        if (!NetworkUtils.isNetworkConnected( this )) {
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    Logger.debug( "isNetworkConnected false" );
                    openHomeActivity();
                }
            }, networkFailDelay );
        } else {
            // With a connection the ad load starts after adRequestDelay (1000 ms).
            new Handler().postDelayed( new Runnable() {
                public void run() {
                    Logger.debug( "requestNewInterstitial" );
                    GKHindiApp.getInstance().sendScreenView( "SplashAd NewRequest" );
                    requestNewAd();
                }
            }, adRequestDelay );
        }
        // Upper bound on the splash: at 10000 ms the home screen opens unless an ad has already
        // reported loading, in which case the ad's own callbacks must move on instead.
        new Handler().postDelayed( new Runnable() {
            public void run() {
                Logger.debug( "SPLASH_MAX_TIME_OUT" );
                if (!adLoaded) {
                    Logger.debug( "SPLASH_MAX_TIME_OUT isAdLoaded" + adLoaded );
                    openHomeActivity();
                }
            }
        }, maxSplashTime );//10 seconds
        // Runs alongside the ad timers; if the permission is already granted, no prompt is shown
        // and only the ad and timer paths lead on.
        requestPhonePermission();
    }

    /**
     * Starts loading on the same provider branch chosen in onCreate and uses the objects built
     * there; on the AdManager branch a new AdManager is made on each call and kept in adManager so
     * onReceiveAd can show it.
     */
    private void requestNewAd() {
        if (usesInterstitialManager( adScreen )) {
            // The placement name "Default" must match the one passed to showInterstitial in
            // didCacheInterstitial.
            InterstitialManager.cacheInterstitial( "Default" );

            InterstitialManager.setListener( interstitialListener );
        } else if (usesAdMob( adScreen )) {
            AdRequest adRequest = new AdRequest.Builder().build();
            interstitialAd.loadAd( adRequest );
        } else if (usesAppLovin( adScreen )) {
            adManager = new AdManager( SplashActivity.this );
            adManager.loadAd( adReceiveListener );
        } else if (usesFacebook( adScreen )) {
            facebookInterstitial.loadAd();
        }
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Only the return from the settings page is handled: the permission is checked again and,
        // if it is still missing, the system prompt is shown once more.
        switch (requestCode) {
            case settingsRequestCode: {
                requestPhonePermission();
                break;
            }
        }
    }

    /**
     * Reached from timers, ad callbacks and the permission result, often more than once; after the
     * first call, finish() makes isFinishing() true, so later calls do nothing and only one
     * HomeActivity is started.
     */
    private void openHomeActivity() {
        if (!isFinishing()) {
            Intent i = new Intent( SplashActivity.this, HomeActivity.class );
            startActivity( i );
            finish();
        }
    }

    /**
     * Collects the permissions not yet granted (here only READ_PHONE_STATE) and asks for them;
     * returns false when nothing is missing and true when the system prompt was requested, whose
     * answer arrives in onRequestPermissionsResult.
     */
    public boolean requestPhonePermission() {
        List<String> permission = new ArrayList<>();
        if (PermissionChecker.checkSelfPermission( this, Manifest.permission.READ_PHONE_STATE )
                != PackageManager.PERMISSION_GRANTED) {
            permission.add( Manifest.permission.READ_PHONE_STATE );
        }
        if (permission.size() == 0) {
            return false;
        }
        ActivityCompat.requestPermissions( SplashActivity.this, permission.toArray( new String[permission
                .size()] ), permissionRequestCode );
        return true;
    }

    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[],
                                            int[] grantResults ) {
        // A denied READ_PHONE_STATE sets an explanation message; a grant, or an empty result array
        // from a cancelled prompt, leaves the message empty and the home screen opens at once.
        switch (requestCode) {
            case permissionRequestCode: {
                String showMessage = "";
                for (int i = 0, len = permissions.length; i < len; i++) {
                    String permission = permissions[i];
                    if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                        if (Manifest.permission.READ_PHONE_STATE.equals( permission )) {
                            showMessage = "We are collecting phone unique identification " +
                                    "information for that we required READ_PHONE_STATE permission.";
                        }
                    }
                }
                // The dialog cannot be dismissed except through Ok, which opens this app's details
                // page in system settings; coming back from that page lands in onActivityResult
                // with settingsRequestCode.
                if (!TextUtils.isEmpty( showMessage )) {
                    AlertDialog.Builder builder = new AlertDialog.Builder( this );
                    builder.setCancelable( false );
                    builder.setMessage( showMessage )
                            .setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
                                public void onClick( DialogInterface dialog, int id ) {
                                    Intent intent = new Intent();
                                    intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );
                                    Uri uri = Uri.fromParts( "package", getPackageName(), null );
                                    intent.setData( uri );
                                    startActivityForResult( intent, settingsRequestCode );
                                }
                            } );
                    AlertDialog d = builder.create();
                    d.show();
                } else {
                    openHomeActivity();
                }
            }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // InterstitialManager receives every lifecycle event, whichever provider adScreen
        // selected.
        InterstitialManager.onStart( this );
    }
    @Override
    public void onResume() {
        super.onResume();
        InterstitialManager.onResume( this );
        // After a Facebook interstitial was shown, returning to this activity counts as the ad
        // being closed; the flag is cleared so this happens only once.
        if (interstitialDisplayed) {
            interstitialDisplayed = false;
            openHomeActivity();
        }
    }
    @Override
    public void onPause() {
        super.onPause();
        InterstitialManager.onPause( this );
    }
    @Override
    public void onStop() {
        super.onStop();
        InterstitialManager.onStop( this );
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        InterstitialManager.onDestroy( SplashActivity.this );
    }

    @Override
    public void onBackPressed() {
        // Default back handling runs only when InterstitialManager.onBackPressed returns false.
        if (!InterstitialManager.onBackPressed()) {
            super.onBackPressed();
        }
    }

    /**
     * Google ad listener: a load shows the ad at once, while a failure or a close moves on to the
     * home screen.
     */
    AdListener googleAdListener = new AdListener() {
        @Override
        public void onAdClosed() {
            Logger.debug( "onAdClosed " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdClosed" );
            openHomeActivity();
        }

        @Override
        public void onAdOpened() {
            super.onAdOpened();
            Logger.debug( "onAdOpened " );
            adLoaded = true;
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onAdFailedToLoad( int errorCode ) {
            super.onAdFailedToLoad( errorCode );
            Logger.debug( "onAdFailedToLoad " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdFailedToLoad" );
            openHomeActivity();
        }

        @Override
        @SuppressWarnings("deprecation")
        public void onAdLoaded() {
            super.onAdLoaded();
            Logger.debug( "onAdLoaded " + isFinishing() );
            adLoaded = true;
            // If the activity is already finishing, for example because the timeout opened the
            // home screen before the load completed, the ad is not shown and only the analytics
            // event is sent.
            if (isFinishing()) {
                GKHindiApp.getInstance().sendScreenView( "SplashAd onAdLoaded F" );
                return;
            }
            interstitialAd.show();
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdLoaded" );
        }

        @Override
        public void onAdLeftApplication() {
            super.onAdLeftApplication();
            Logger.debug( "onAdLeftApplication" );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdClick" );
        }
    };

    private InterstitialListener interstitialListener = new InterstitialListener() {
        @Override
        public void didFailToLoadInterstitial( String placementId , AdErrors.ErrorCode errorCode ) {
            super.didFailToLoadInterstitial( placementId, errorCode );
            Logger.debug( "didFailToLoadInterstitial " + errorCode );
            // Failures reported as IMPRESSION_ALREADY_VISIBLE or ERROR_LOADING_WEB_VIEW are
            // ignored and leave the splash waiting for other callbacks or the timeout; a null
            // errorCode passes both checks and opens the home screen, as does any other code.
            if (errorCode == null || !errorCode.toString().equals( "IMPRESSION_ALREADY_VISIBLE" )) {
                if (errorCode != null && errorCode.toString().equals( "ERROR_LOADING_WEB_VIEW" )) {
                    return;
                }
                Logger.debug( "didFailToLoadInterstitial " + errorCode );
                GKHindiApp.getInstance().sendScreenView( "SplashAd didFailToLoadInterstitial" );
                openHomeActivity();
            }
        }

        @Override
        public void didCloseInterstitial( String placementId ) {
            super.didCloseInterstitial( placementId );
            Logger.debug( "didCloseInterstitial" );
            GKHindiApp.getInstance().sendScreenView( "SplashAd didCloseInterstitial" );
            openHomeActivity();
        }

        @Override
        public void didClickInterstitial( String placementId ) {
            super.didClickInterstitial( placementId );
            Logger.debug( "didClickInterstitial" );
            GKHindiApp.getInstance().sendScreenView( "SplashAd didClickInterstitial" );
        }

        @Override
        public void didDismissInterstitial( String placementId ) {
            super.didDismissInterstitial( placementId );
            Logger.debug( "didDismissInterstitial" );
            GKHindiApp.getInstance().sendScreenView( "SplashAd didDismissInterstitial" );
            openHomeActivity();
        }

        @Override
        public void didCacheInterstitial( String placementId ) {
            super.didCacheInterstitial( placementId );
            Logger.debug( "didCacheInterstitial " );
            adLoaded = true;
            if (isFinishing()) {
                GKHindiApp.getInstance().sendScreenView( "SplashAd didCacheInterstitial F" );
                return;
            }
            // runOnUiThread puts the show call on the main thread, whichever thread delivers this
            // callback; it shows the "Default" placement cached in requestNewAd.
            runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    InterstitialManager.showInterstitial( "Default" );
                }
            } );
            GKHindiApp.getInstance().sendScreenView( "SplashAd didCacheInterstitial" );
        }
    };

    /**
     * AdManager path: a received ad is shown through adEventListener; a failed receive, a hidden
     * ad and an ad that was not displayed all lead to the home screen.
     */
    AdReceiveListener adReceiveListener = new AdReceiveListener() {
        @Override
        public void onReceiveAd( AdInstance ad ) {
            Logger.debug( "onReceiveAd " + isFinishing() );
            adLoaded = true;
            if (isFinishing()) {
                GKHindiApp.getInstance().sendScreenView( "SplashAd onReceiveAd F" );
                return;
            }
            // adManager is the instance created in requestNewAd just before this load.
            adManager.showAd( adEventListener );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onReceiveAd" );
        }

        @Override
        public void onFailedToReceiveAd( AdInstance ad ) {
            Logger.debug( "onFailedToReceiveAd " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onFailedToReceiveAd" );
            openHomeActivity();
        }
    };
    AdEventListener adEventListener = new AdEventListener() {
        @Override
        public void adHidden( AdInstance ad ) {
            Logger.debug( "adHidden " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd adHidden" );
            openHomeActivity();
        }

        @Override
        public void adDisplayed( AdInstance ad ) {
            Logger.debug( "adDisplayed " );
            adLoaded = true;
        }

        @Override
        public void adClicked( AdInstance ad ) {
            Logger.debug( "adClicked" );
            GKHindiApp.getInstance().sendScreenView( "SplashAd adClicked" );
        }

        @Override
        public void adNotDisplayed( AdInstance ad ) {
            Logger.debug( "adNotDisplayed" );
            openHomeActivity();
        }
    };
    /**
     * Facebook listener; only the overridden events act, and all other events fall through to
     * AbstractAdListener.
     */
    InterstitialAdListener facebookAdListener = new AbstractAdListener() {
        @Override
        public void onError( Ad ad , AdError error ) {
            super.onError( ad, error );
            Logger.debug( "onError " + error.getErrorMessage() );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onError" );
            openHomeActivity();
        }

        @Override
        public void onAdLoaded( Ad ad ) {
            super.onAdLoaded( ad );
            Logger.debug( "onAdLoaded " );
            adLoaded = true;
            if (isFinishing()) {
                GKHindiApp.getInstance().sendScreenView( "SplashAd onAdLoaded F" );
                return;
            }
            // facebookInterstitial is the instance created in onCreate for this branch.
            facebookInterstitial.show();
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdLoaded" );
        }

        @Override
        public void onAdClicked( Ad ad ) {
            super.onAdClicked( ad );
            Logger.debug( "onAdClicked " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onAdClicked" );
        }

        @Override
        public void onInterstitialDisplayed( Ad ad ) {
            super.onInterstitialDisplayed( ad );
            Logger.debug( "onInterstitialDisplayed " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onInterstitialDisplayed" );
            interstitialDisplayed = true;
        }

        @Override
        public void onInterstitialDismissed( Ad ad ) {
            super.onInterstitialDismissed( ad );
            Logger.debug( "onInterstitialDismissed " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onInterstitialDismissed" );
            // Moves on only if the display event came first; onResume may also try, and the
            // isFinishing guard in openHomeActivity keeps it to one start.
            if (interstitialDisplayed) {
                openHomeActivity();
            }
        }

        @Override
        public void onLoggingImpression( Ad ad ) {
            super.onLoggingImpression( ad );
            Logger.debug( "onLoggingImpression " );
            GKHindiApp.getInstance().sendScreenView( "SplashAd onLoggingImpression" );
        }
    };
}
