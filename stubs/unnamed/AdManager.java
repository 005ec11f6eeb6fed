// Stand-in for the AppLovin-like SDK's interstitial: loads at once unless no sdk key was given.
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class AdManager {

    private final AdInstance ad = new AdInstance();
    private boolean ready = false;

    public static void prepare() {
    }

    public AdManager(Context context) {
    }

    /**
     * Reports the result later on the main thread. It fails when AdBootstrap.init was never given
     * a non-empty sdk key.
     */
    public void loadAd(final AdReceiveListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(AdBootstrap.sdkKey)) {
                    listener.onFailedToReceiveAd(ad);
                    return;
                }
                ready = true;
                listener.onReceiveAd(ad);
            }
        });
    }

    /**
     * The ad is displayed and hidden again at once, or not displayed when nothing is loaded.
     */
    public void showAd(final AdEventListener listener) {
        final boolean shown = ready;
        ready = false;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (shown) {
                    listener.adDisplayed(ad);
                    listener.adHidden(ad);
                } else {
                    listener.adNotDisplayed(ad);
                }
            }
        });
    }

    public boolean isReady() {
        return ready;
    }
}
