package com.facebook.ads;

/**
 * Stand-in for the ad network's error; the only one it reports is that there is no ad to serve.
 */
public class AdError {
    public static final AdError NO_FILL = new AdError();

    private AdError() {}
}
