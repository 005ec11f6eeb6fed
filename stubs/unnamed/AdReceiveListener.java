// Stand-in for the AppLovin-like SDK's load listener.
package unnamed;

public interface AdReceiveListener {

    void onReceiveAd(AdInstance ad);

    void onFailedToReceiveAd(AdInstance ad);
}
