package unnamed;

/**
 * Stand-in for the ad library's request, for the banner and the interstitial alike; it carries
 * nothing, as no ad is ever served.
 */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
