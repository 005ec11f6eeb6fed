// Stand-in for the interstitial SDK with cached placements: caches at once and closes a shown ad at once.
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;

public class InterstitialManager {

    private static InterstitialListener listener;
    private static final Set<String> cachedLocations = new HashSet<String>();
    private static boolean showing = false;

    /**
     * Starts the SDK afresh: no listener, nothing cached, nothing on screen.
     */
    public static void startWithAppId(Activity activity, String appId, String signature) {
        listener = null;
        cachedLocations.clear();
        showing = false;
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }

    /**
     * True while an interstitial is on screen, which here lasts only until the main thread runs
     * its close.
     */
    public static boolean onBackPressed() {
        return showing;
    }

    public static void setListener(InterstitialListener interstitialListener) {
        listener = interstitialListener;
    }

    /**
     * Reports didCacheInterstitial later on the main thread, to the listener set at that moment.
     */
    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                cachedLocations.add(location);
                if (listener != null) {
                    listener.didCacheInterstitial(location);
                }
            }
        });
    }

    /**
     * Does nothing unless the location is cached. The ad is dismissed and closed again at once,
     * and the location must be cached again before the next show.
     */
    public static void showInterstitial(final String location) {
        if (!cachedLocations.remove(location)) {
            return;
        }
        showing = true;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                showing = false;
                if (listener != null) {
                    listener.didDismissInterstitial(location);
                    listener.didCloseInterstitial(location);
                }
            }
        });
    }
}
