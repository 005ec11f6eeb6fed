/*
 * Answers, for a named screen, which ad network is active and which unit id and signature to use.
 * It builds a prefs key from a fixed prefix and the screen name, and reads it through the app-wide
 * AppPreferences. At most one of the four uses methods is true for a screen, since each compares
 * the same stored value with a different network name.
 */
package unnamed;

import android.support.v4.app.FragmentActivity;

import com.mileria.quiz.hindi2016.GKHindiApp;

/**
 * Base of the app's ad-showing screens. The ad network, unit id and signature for each screen
 * come from the prefs, seeded by GKHindiApp and updated from the app server.
 */
public class BaseActivity extends FragmentActivity {

    private static final String INTERSTITIAL_MANAGER = "Chartboost";
    private static final String ADMOB = "AdMob";
    private static final String APPLOVIN = "AppLovin";
    private static final String FACEBOOK = "Facebook";

    public boolean usesInterstitialManager(String screen) {
        return isPublisher(screen, INTERSTITIAL_MANAGER);
    }

    public boolean usesAdMob(String screen) {
        return isPublisher(screen, ADMOB);
    }

    public boolean usesAppLovin(String screen) {
        return isPublisher(screen, APPLOVIN);
    }

    public boolean usesFacebook(String screen) {
        return isPublisher(screen, FACEBOOK);
    }

    public String getAdId(String screen) {
        return prefs().getString("publisher_ad_unit_id_" + screen);
    }

    public String getAdSignature(String screen) {
        return prefs().getString("publisher_ad_signature_" + screen);
    }

    /**
     * The stored value must equal the network name exactly, case included. For screen "Splash" the
     * key is "active_publisher_Splash"; when that key is unset, the "" read back matches no
     * network and all four checks return false.
     */
    private boolean isPublisher(String screen, String network) {
        return network.equals(prefs().getString("active_publisher_" + screen));
    }

    private static AppPreferences prefs() {
        return GKHindiApp.getInstance().getPrefs();
    }
}
