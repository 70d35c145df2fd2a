package unnamed;

/**
 * Stand-in for the ad library's banner size: only the size the app names.
 */
public final class AdSize {
    public static final AdSize BANNER = new AdSize();

    private AdSize() {}
}
