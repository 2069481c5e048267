/*
 * Persists one int per ad placement in a private preferences file, keyed by the placement's key
 * string.
 */
package app.ads;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    private final SharedPreferences preferences;
    private final SharedPreferences.Editor editor;

    public AdPreferences(Context context) {
        preferences = context.getSharedPreferences("AdsPreferences", Context.MODE_PRIVATE);
        editor = preferences.edit();
    }

    public int readValue(AdPlacement adPlacement, int defaultValue) {
        return preferences.getInt(adPlacement.getKey(), defaultValue);
    }

    public void writeValue(AdPlacement adPlacement, int value) {
        editor.putInt(adPlacement.getKey(), value);
        // apply updates the in-memory values at once and writes to disk asynchronously, so a
        // readValue right after already sees the new value.
        editor.apply();
    }
}
