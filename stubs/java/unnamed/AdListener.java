package unnamed;

/**
 * Stand-in for the ad library's listener. Each callback does nothing unless the app overrides it.
 */
public abstract class AdListener {
    public void onAdLoaded() {}

    public void onAdFailedToLoad(int errorCode) {}

    public void onAdOpened() {}

    public void onAdClosed() {}

    public void onAdLeftApplication() {}

    public void onAdClicked() {}

    public void onAdImpression() {}
}
