package com.facebook.ads;

/**
 * Stand-in for the ad network's error (obfuscated name the app calls); the only one it reports is
 * that there is no ad to serve.
 */
public class c {
    public static final c NO_FILL = new c();

    private c() {}
}
