// Stand-in for the AppLovin-like SDK's display listener.
package unnamed;

public interface AdEventListener {

    void adHidden(AdInstance ad);

    void adDisplayed(AdInstance ad);

    void adClicked(AdInstance ad);

    void adNotDisplayed(AdInstance ad);
}
