package unnamed;

import android.content.Context;

/**
 * Whether the ad code runs, and the ad unit ids that the app-list answer stored.
 */
public class AdsHelper {
    public static boolean enabled = true;

    /**
     * The id AppConfig.save stored under the key, or "" before any was stored.
     */
    public static String getAdUnitId(Context context, String key) {
        return PreferencesHelper.getString(key, "", context);
    }
}
