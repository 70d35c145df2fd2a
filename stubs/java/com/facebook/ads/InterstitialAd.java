package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial. It never loads an ad: loadAd() reports "no fill" to
 * the listener, isAdLoaded() stays false and show() shows nothing.
 */
public class InterstitialAd implements Ad {
    InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        if (listener != null)
            listener.onError(this, AdError.NO_FILL);
    }

    public boolean isAdLoaded() {
        return false;
    }

    public void show() {
    }
}
