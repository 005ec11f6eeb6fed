// Stand-in for the AppLovin-like SDK's ad object handed to listeners; it carries nothing.
package unnamed;

public class AdInstance {
}
