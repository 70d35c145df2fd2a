package com.facebook.ads;

/**
 * Stand-in for the ad network's interstitial listener (obfuscated name the app calls): a(ad,
 * error) failed, a(ad) loaded, b(ad) clicked, c(ad) impression, d(ad) shown, e(ad) dismissed.
 */
public interface j {
    void a(a ad, c error);

    void a(a ad);

    void b(a ad);

    void c(a ad);

    void d(a ad);

    void e(a ad);
}
