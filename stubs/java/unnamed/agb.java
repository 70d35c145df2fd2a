package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial (obfuscated name the app calls). It never loads an
 * ad: a load reports "no fill" to the listener, a() stays false and b() shows nothing.
 */
public class agb {
    /** The error code a load reports: no ad to serve. */
    public static final int ERROR_NO_FILL = 3;

    afu listener;

    public agb(Context context) {
    }

    public void a(String adUnitId) {
    }

    public void a(afu listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and can be shown: never. */
    public boolean a() {
        return false;
    }

    public void a(afw request) {
        if (listener != null)
            listener.a(ERROR_NO_FILL);
    }

    public void b() {
    }
}
