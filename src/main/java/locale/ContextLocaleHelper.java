/*
 * Builds a context whose configuration carries the language saved by LocaleHelper, then wraps it
 * with ViewPumpContextWrapper. The configuration is copied from the base resources first, so the
 * locale is the only difference from the base.
 */
package locale;

import android.content.Context;
import android.content.res.Configuration;

import java.util.Locale;

import app.prefs.LocaleHelper;
import io.github.inflationx.viewpump.ViewPumpContextWrapper;

/**
 * Wraps an activity's base context in the saved language and in ViewPump, so the calligraphy
 * font set up in App applies to every inflated view.
 */
public final class ContextLocaleHelper {

    public static Context wrap(Context base) {
        Locale locale = new Locale(LocaleHelper.getSavedLanguage(base));
        Configuration config = new Configuration(base.getResources().getConfiguration());
        config.setLocale(locale);
        return ViewPumpContextWrapper.wrap(base.createConfigurationContext(config));
    }
}
