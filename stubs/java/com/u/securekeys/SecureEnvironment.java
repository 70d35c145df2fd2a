package com.u.securekeys;

/**
 * Stand-in for the hidden-strings library: it decodes nothing and never reads ProcessedMap. A key
 * answers the system property "securekeys.<key>" when that is set, else the key itself; the
 * property is how a run points the app-list URLs (api_splash, api_exit) at this machine.
 */
public final class SecureEnvironment {
    private SecureEnvironment() {}

    public static String a(String key) {
        return System.getProperty("securekeys." + key, key);
    }
}
