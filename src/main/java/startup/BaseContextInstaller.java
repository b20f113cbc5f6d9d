package startup;

import android.content.Context;

/**
 * Installs the app's extra code into the base context, as a multidex installer does. The app
 * runs on API 21 and later, where the runtime itself loads every dex file, so there is nothing
 * left to install.
 */
public final class BaseContextInstaller {

    public static void install(Context context) {
    }
}
