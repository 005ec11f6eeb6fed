// Stand-in for the Google Play services connection result: an error code and maybe a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.IntentSender;

public class ConnectionResult {

    public static final int SUCCESS = 0;

    private final int errorCode;
    private final PendingIntent resolution;

    public ConnectionResult(int errorCode, PendingIntent resolution) {
        this.errorCode = errorCode;
        this.resolution = resolution;
    }

    /** Whether there is a resolution to start. */
    public boolean hasResolution() {
        // Ignores the error code, unlike Play services, where a resolution also needs a
        // non-success code.
        return resolution != null;
    }

    /** The error code. */
    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Starts the resolution for result. Does nothing when there is none.
     */
    public void startResolutionForResult(Activity activity, int requestCode)
            throws IntentSender.SendIntentException {
        if (resolution == null) {
            return;
        }
        activity.startIntentSenderForResult(resolution.getIntentSender(), requestCode, null, 0, 0, 0);
    }
}
