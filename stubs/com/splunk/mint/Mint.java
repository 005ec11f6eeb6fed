// Stand-in for the crash reporting SDK: a started session is logged under the tag "CrashReporting".
package com.splunk.mint;

import android.content.Context;
import android.util.Log;

public class Mint {

    /** Starts the crash reporting session. */
    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("CrashReporting", "session started for app " + apiKey);
    }
}
