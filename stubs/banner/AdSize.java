package banner;

/** Stand-in for the ad SDK's banner sizes. */
public final class AdSize {
    public enum Size { STANDARD, LARGE, MATCH_PARENT, RESPONSIVE }
}
