// Stand-in for the analytics SDK: each event is written to Logcat under the tag "Analytics".
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class agw {

    private static agw instance;

    /** The instance. */
    public static agw a(Context context) {
        if (instance == null) {
            instance = new agw();
        }
        return instance;
    }

    /** Logs the event with its params. */
    public void a(String eventName, Bundle params) {
        Log.i("Analytics", "event " + eventName + " " + params);
    }
}
