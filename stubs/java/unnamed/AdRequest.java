package unnamed;

/**
 * Stand-in for the ad library's banner request; it carries nothing, as no ad is ever served.
 */
public final class AdRequest {
    private AdRequest() {}

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
