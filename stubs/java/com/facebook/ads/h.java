package com.facebook.ads;

import android.content.Context;

/**
 * Stand-in for the ad network's interstitial (obfuscated name the app calls). It never loads an
 * ad: a() reports "no fill" to the listener, b() stays false and c() shows nothing.
 */
public class h implements a {
    j listener;

    public h(Context context, String placementId) {
    }

    public void a(j listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null)
            listener.a(this, c.NO_FILL);
    }

    public boolean b() {
        return false;
    }

    public void c() {
    }
}
