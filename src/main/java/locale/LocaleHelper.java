/*
 * Builds a context whose resources resolve in a given locale.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

/** Gives a context whose resources are in a chosen language. */
public final class LocaleHelper {
    private LocaleHelper() {
    }

    /** A context over base whose configuration names the locale. */
    public static Context wrap(Context base, Locale locale) {
        // Working on a copy leaves the base context's own configuration untouched, while its other
        // settings carry over.
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return base.createConfigurationContext(config);
    }
}
