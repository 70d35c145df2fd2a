package unnamed;

/**
 * Stand-in for the ad library's interstitial request (obfuscated name the app calls); a is its
 * builder.
 */
public class afw {
    public static class a {
        public afw a() {
            return new afw();
        }
    }
}
