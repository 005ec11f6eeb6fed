// Stand-in for the interstitial SDK's error codes: the two the app compares against.
package unnamed;

public class AdErrors {

    public enum ErrorCode {
        IMPRESSION_ALREADY_VISIBLE,
        ERROR_LOADING_WEB_VIEW
    }
}
