package unnamed;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial. It never loads an ad: a load reports "no fill" to
 * the listener, isLoaded() stays false and show() shows nothing.
 */
public class InterstitialAd {
    /** The error code a load reports: no ad to serve. */
    public static final int ERROR_NO_FILL = 3;

    AdListener listener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /** Whether an ad is loaded and can be shown: never. */
    public boolean isLoaded() {
        return false;
    }

    public void loadAd(AdRequest request) {
        if (listener != null)
            listener.onAdFailedToLoad(ERROR_NO_FILL);
    }

    public void show() {
    }
}
