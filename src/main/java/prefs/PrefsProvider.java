/*
 * Opens the private file named after the package plus _preferences, the name the platform's
 * default shared preferences use. It is a different store from the package-named file that other
 * screens here open.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;

/** The app's settings store that screens read before their own preferences are at hand. */
public final class PrefsProvider {
    private PrefsProvider() {
    }

    public static SharedPreferences get(Context context) {
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }
}
