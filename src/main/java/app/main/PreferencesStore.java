package app.main;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the citizen's details in the encrypted preferences.
 */
public final class PreferencesStore {
    private final SharedPreferences prefs;

    public PreferencesStore(Context context) {
        prefs = new EncryptedPrefsHolder(context).encryptedPrefs;
    }

    /** The stored value, or "" when there is none. */
    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }
}
