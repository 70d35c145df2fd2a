package unnamed;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the ad library's banner view. It keeps its size and unit id, and a load never
 * delivers an ad: the view stays empty and hidden.
 */
public class BannerAdView extends View {
    AdSize adSize;
    String adUnitId;

    public BannerAdView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        setVisibility(GONE);
    }
}
