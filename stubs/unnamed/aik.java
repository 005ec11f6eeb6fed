// Stand-in for the crash reporting SDK: a started session is logged under the tag "CrashReporting".
package unnamed;

import android.content.Context;
import android.util.Log;

public class aik {

    /** Starts the crash reporting session. */
    public static void a(Context context, String appId) {
        Log.i("CrashReporting", "session started for app " + appId);
    }
}
