/*
 * Keeps the chosen language code in a static cache backed by PrefsDatabase under one fixed key.
 * Loading falls back to the JVM default locale's language when nothing is saved, and setLanguage
 * updates cache and storage together. isFarsi and selectByLanguage decide by the code "fa".
 */
package app.prefs;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.bririlix.dateconvert.App;

import java.util.Locale;

public abstract class LocaleHelper {
    private static String language = "";

    public static boolean isFarsi() {
        // An empty or null cache triggers a load through the App.getInstance() context; afterwards
        // the cached value stands until reloadLanguage or setLanguage changes it.
        if (language == null || language.length() <= 0) {
            language = getSavedLanguage(App.getInstance());
        }
        return language.equals("fa");
    }

    public static String getSavedLanguage(Context context) {
        return loadLanguage(context, Locale.getDefault().getLanguage());
    }

    public static String loadLanguage(Context context, String language) {
        language = PrefsDatabase.getInstance(context).getString("Locale.Helper.Selected.Language", language);
        LocaleHelper.language = language;
        return language;
    }

    public static String getSystemLanguage() {
        // Reads the system configuration, not the app's, so it ignores the saved choice; Android N
        // and later take the first locale in the list.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage() :
                Resources.getSystem().getConfiguration().locale.getLanguage();
    }

    public static void reloadLanguage() {
        language = getSavedLanguage(App.getInstance());
    }

    public static String selectByLanguage(String farsi, String outOfFarsi) {
        return isFarsi() ? farsi : outOfFarsi;
    }

    public static void setLanguage(Context context, String language) {
        PrefsDatabase prefs = PrefsDatabase.getInstance(context);
        LocaleHelper.language = language;
        prefs.putString("Locale.Helper.Selected.Language", language);
    }
}
