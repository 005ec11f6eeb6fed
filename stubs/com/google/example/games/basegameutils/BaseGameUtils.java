// Stand-in for the games sign-in helper: resolves a failed connection or tells the person why not.
package com.google.example.games.basegameutils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.IntentSender;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;

public class BaseGameUtils {

    /**
     * Starts the result's resolution for result and returns true. Without a resolution it shows
     * the fallback message (or, when that is empty, an error-code dialog) and returns false. If
     * the resolution cannot be started the client connects again and false is returned.
     */
    public static boolean resolveConnectionFailure(Activity activity, GoogleApiClient client, ConnectionResult result,
                            int requestCode, String fallbackErrorMessage) {
        if (result.hasResolution()) {
            try {
                result.startResolutionForResult(activity, requestCode);
                return true;
            } catch (IntentSender.SendIntentException e) {
                client.connect();
                return false;
            }
        }
        Dialog dialog;
        if (TextUtils.isEmpty(fallbackErrorMessage)) {
            dialog = GoogleApiAvailability.getInstance().getErrorDialog(activity, result.getErrorCode(), requestCode);
        } else {
            dialog = new AlertDialog.Builder(activity)
                    .setMessage(fallbackErrorMessage)
                    .setPositiveButton(android.R.string.ok, null)
                    .create();
        }
        dialog.show();
        return false;
    }

    /**
     * Tells the person that sign-in failed, with the message from the string resource.
     */
    public static void showActivityResultError(Activity activity, int requestCode, int actualResult, int errorDescriptionResId) {
        new AlertDialog.Builder(activity)
                .setMessage(activity.getString(errorDescriptionResId))
                .setPositiveButton(android.R.string.ok, null)
                .create()
                .show();
    }
}
