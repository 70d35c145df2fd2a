package unnamed;

import android.content.Context;

/**
 * What the app-list answer's app_data sets, and the cache of raw answers and ad ids.
 */
public class AppConfig {
    public static String privacy;
    public static String account;
    public static boolean approved;

    public static void save(Context context, String key, String value) {
        PreferencesHelper.putString(key, value, context);
    }
}
