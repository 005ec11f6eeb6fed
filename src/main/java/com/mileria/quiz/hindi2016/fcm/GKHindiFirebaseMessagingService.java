/*
 * Turns each incoming Firebase message into a system notification and then refreshes the ad
 * settings stored for the app. The notification's title and text come from the data payload keys
 * title and body, and tapping it opens SplashActivity. After posting it, fetchPublisherAds asks
 * the server for this package's publisher list. It writes the name, ad unit id and signature of
 * each active entry into the app preferences, under keys built from the entry's location.
 */
package com.mileria.quiz.hindi2016.fcm;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.mileria.quiz.hindi2016.GKHindiApp;
import com.mileria.quiz.hindi2016.R;
import com.mileria.quiz.hindi2016.SplashActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Logger;
import unnamed.NetworkUtils;

public class GKHindiFirebaseMessagingService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived( RemoteMessage remoteMessage ) {
        Logger.info( "onMessageReceived: " + remoteMessage.getFrom() );
        showNotification( remoteMessage );
    }

    private void showNotification( RemoteMessage remoteMessage ) {
        // Tapping opens SplashActivity. CLEAR_TOP closes any activities above an existing instance
        // in the task. Each notification's one-shot intent has the notification's id, so tapping
        // one leaves the others working.
        int notificationId = new Random().nextInt( 100 );
        Intent intent = new Intent( this, SplashActivity.class );
        intent.addFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
        PendingIntent pendingIntent = PendingIntent.getActivity( this, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT );
        // The large icon is decoded from the launcher drawable again for each message.
        Bitmap icon = BitmapFactory.decodeResource( getResources(), R.drawable.ic_launcher );
        Uri defaultSoundUri = RingtoneManager.getDefaultUri( RingtoneManager.TYPE_NOTIFICATION );
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder( this )
                .setSmallIcon( R.drawable.ic_launcher ).setLargeIcon( icon )
                .setContentTitle( remoteMessage.getData().get( "title" ) )
                .setContentText( remoteMessage.getData().get( "body" ) ).setAutoCancel( true )
                .setSound( defaultSoundUri )
                .setStyle( new NotificationCompat.BigTextStyle().bigText( remoteMessage.getData().get( "body" ) ) )
                .setContentIntent( pendingIntent );
        NotificationManager notificationManager = ( NotificationManager ) getSystemService( Context
                .NOTIFICATION_SERVICE );
        // The id is one of 100 values from nextInt(100), 0 to 99; if two messages draw the same
        // id, the later notification replaces the earlier one.
        notificationManager.notify( notificationId, notificationBuilder.build() );
        // Every message received starts a new request for the publisher settings.
        fetchPublisherAds();
    }

    void fetchPublisherAds() {
        StringRequest stringRequest = new StringRequest( Request.Method.POST,
                "https://appserver.example/quizapp/partnerapps/index.php/publisher/get",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse( String response ) {
                        Logger.debug( "response" + response.toString() );
                        try {
                            JSONObject root = new JSONObject( response );
                            // Only status 1 is processed; any other status stores nothing, and a
                            // missing status field throws JSONException, which is caught below.
                            int status = root.getInt( "status" );
                            if (status == 1) {
                                JSONArray jsonArray = root.getJSONArray( "data" );
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObject = jsonArray.getJSONObject( i );
                                    // Entries whose is_active is not 1 are skipped and do not
                                    // clear values stored earlier for their location.
                                    int is_active = jsonObject.getInt( "is_active" );
                                    if (is_active == 1) {
                                        AppPreferences pref = GKHindiApp.getInstance().getPrefs();
                                        String publisher_name = jsonObject.getString( "publisher_name" );
                                        String publisher_ad_unit_id = jsonObject.getString( "publisher_ad_unit_id" );
                                        String publisher_ad_signature = jsonObject.getString( "publisher_ad_signature" );
                                        String location = jsonObject.getString( "location" );
                                        // Keys take the entry's location as a suffix: an active
                                        // entry with location "home" writes active_publisher_home,
                                        // publisher_ad_unit_id_home and
                                        // publisher_ad_signature_home, and a later active entry
                                        // with the same location overwrites them.
                                        pref.putString( "active_publisher_" + location, publisher_name );
                                        pref.putString( "publisher_ad_unit_id_" + location, publisher_ad_unit_id );
                                        pref.putString( "publisher_ad_signature_" + location, publisher_ad_signature );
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
                    public void onErrorResponse( VolleyError error ) {
                        Log.e( "error", "error to get response" + error.getMessage() );
                    }
                } ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The package name is the only form field sent.
                params.put( "package_name", getPackageName() );
                return params;
            }
        };
        // Same policy as the token upload: 60000 ms timeout and one retry.
        stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                60000 ,
                1 ,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
        NetworkUtils.sendOnNewQueue( this, stringRequest );
    }
}
