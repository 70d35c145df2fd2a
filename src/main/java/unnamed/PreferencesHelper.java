/*
 * Static helpers that read and write single int, string and boolean values in SharedPreferences by
 * key, returning the given default when a key is absent. Each put opens an editor for one value
 * and commits it, so the write has finished before the call returns.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Every value lives in the "DATO" preferences file, opened in private mode.
 */
public class PreferencesHelper {
    public static int getInt(String key, int def, Context context) {
        return context.getSharedPreferences("DATO", Context.MODE_PRIVATE).getInt(key, def);
    }
    /**
     * Uppercases only the first character of longer strings and the whole string otherwise: ana
     * gives Ana, a gives A, and the empty string stays empty.
     */
    static String capitalize(String string) {
        return string.length() > 1 ? string.substring(0, 1).toUpperCase() + string.substring(1) : string.toUpperCase();
    }
    public static String getString(String key, String def, Context context) {
        return context.getSharedPreferences("DATO", Context.MODE_PRIVATE).getString(key, def);
    }
    public static boolean getBoolean(String key, boolean def, Context context) {
        return context.getSharedPreferences("DATO", Context.MODE_PRIVATE).getBoolean(key, def);
    }
    public static void putInt(String key, int value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DATO", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }
    public static void putString(String key, String value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DATO", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }
    public static void putBoolean(String key, boolean value, Context context) {
        SharedPreferences.Editor editor = context.getSharedPreferences("DATO", Context.MODE_PRIVATE).edit();
        editor.putBoolean(key, value);
        editor.commit();
    }
}
