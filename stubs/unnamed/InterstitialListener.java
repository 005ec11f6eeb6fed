// Stand-in for the interstitial SDK's listener: every callback empty.
package unnamed;

public class InterstitialListener {

    public void didFailToLoadInterstitial(String location, AdErrors.ErrorCode errorCode) {
    }

    public void didCloseInterstitial(String location) {
    }

    public void didClickInterstitial(String location) {
    }

    public void didDismissInterstitial(String location) {
    }

    public void didCacheInterstitial(String location) {
    }
}
