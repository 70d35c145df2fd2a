package com.facebook.ads;

/**
 * Stand-in for the ad network's error (obfuscated name the app calls): a code and a message.
 */
public class c {
    public static final c NO_FILL = new c(1001, "No fill");

    final int code;
    final String message;

    public c(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
