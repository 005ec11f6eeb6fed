/*
 * Keeps the device's Firebase messaging token registered with the app server. On each token
 * refresh the new token is stored in the private prefs file quiz_hindi_perfs along with a
 * registrationComplete flag. A form POST carrying the token, app version values, package name and
 * a device id is then sent, unless sentTokenToServer is already true.
 */
package com.mileria.quiz.hindi2016.fcm;

import android.content.SharedPreferences;
import android.provider.Settings;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import unnamed.Logger;
import unnamed.NetworkUtils;

public class GKHindiFirebaseInstanceIDService extends FirebaseInstanceIdService {
    @Override
    public void onTokenRefresh() {
        // Called by Firebase when the token is created or changes; the current token is read here
        // and handed on for upload.
        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        Logger.info( "Refreshed token: " + refreshedToken );
        sendRegistrationToServer( refreshedToken );
    }

    private void sendRegistrationToServer( final String token ) {
        final SharedPreferences perfs = getSharedPreferences( "quiz_hindi_perfs", MODE_PRIVATE );
        // A new token has not reached the server yet, whatever became of an earlier one.
        if (!token.equals( perfs.getString( "token", null ) ))
            perfs.edit().putBoolean( "sentTokenToServer", false ).commit();
        // commit() writes synchronously, so the stored values are in place before the upload
        // decision below.
        perfs.edit().putString( "token", token ).commit();
        // Set on every call, whether or not the upload later succeeds.
        perfs.edit().putBoolean( "registrationComplete", true ).commit();
        // The flag is set only in the success callback, so a failed upload is tried again on the
        // next refresh. Once it is set, the same token is not posted again.
        if (!perfs.getBoolean( "sentTokenToServer", false )) {
            StringRequest stringRequest = new StringRequest( Request.Method.POST, "https://appserver.example/quizapp/hindi/index.php/addtoken/save",
                    new Response.Listener<String>() {
                        @Override
                        public void onResponse( String response ) {
                            perfs.edit().putBoolean( "sentTokenToServer", true ).commit();
                            Logger.debug( "response" + response.toString() );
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
                    params.put( "token", token );
                    // The version values sent are fixed in code, not read from the installed
                    // package.
                    params.put( "app_version_name", "1.5.1" );
                    params.put( "app_version", String.valueOf( 7 ) );
                    params.put( "vPackageName", getPackageName() );
                    String android_id = Settings.Secure.getString( getContentResolver(), Settings
                            .Secure.ANDROID_ID );
                    // Without an ANDROID_ID a fresh random UUID is sent, so each upload from such
                    // a device carries a different uuid.
                    if (android_id == null)
                        android_id = UUID.randomUUID().toString();
                    Log.v( "uuid", android_id );
                    params.put( "uuid", android_id );
                    return params;
                }

            };
            // 60000 ms timeout and one retry, so at most two attempts per refresh before
            // onErrorResponse runs.
            stringRequest.setRetryPolicy( new DefaultRetryPolicy(
                    60000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT ) );
            // A new request queue is built on every call, and stopped once the request is done.
            NetworkUtils.sendOnNewQueue( this, stringRequest );
        }
    }
}
