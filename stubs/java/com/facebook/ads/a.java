package com.facebook.ads;

/**
 * Stand-in for the ad network's ad type (obfuscated name the app calls).
 */
public interface a {
}
