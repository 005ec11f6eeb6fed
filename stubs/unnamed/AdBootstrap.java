// Stand-in for the AppLovin-like SDK's initialisation: keeps the sdk key that AdManager loads with.
package unnamed;

import android.content.Context;

public class AdBootstrap {

    static String sdkKey;

    public static void init(Context context, String sdkKey, boolean verbose) {
        AdBootstrap.sdkKey = sdkKey;
    }
}
