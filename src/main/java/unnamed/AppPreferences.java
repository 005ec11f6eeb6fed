/*
 * Gives the app typed string and boolean access to one SharedPreferences instance, reading unset
 * strings as "" and writing each value through its own editor.
 */
package unnamed;

import android.content.SharedPreferences;

/**
 * Thin wrapper over the app's SharedPreferences. Every put is committed at once.
 */
public class AppPreferences {

    private final SharedPreferences prefs;

    public AppPreferences(SharedPreferences prefs) {
        this.prefs = prefs;
    }

    /** Returns the stored string, or an empty string when the key is unset. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        // commit writes before it returns, so the next getString sees the new value, e.g. a
        // publisher name stored here is read at once by BaseActivity.
        prefs.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return prefs.getBoolean(key, defaultValue);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}
