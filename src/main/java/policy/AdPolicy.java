package policy;

/**
 * Keeps the ad frequency that the app starts with as its ad policy.
 */
public final class AdPolicy {
    /**
     * Null until init runs; a later init replaces the earlier value.
     */
    private static AdFrequency adFrequency;

    public static void init(AdFrequency frequency) {
        adFrequency = frequency;
    }

    /**
     * Holds the two frequency values that the app passes.
     */
    public static final class AdFrequency {
        private final int first;
        private final int second;

        public AdFrequency(int first, int second) {
            this.first = first;
            this.second = second;
        }
    }
}
