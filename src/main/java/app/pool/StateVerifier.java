package app.pool;

/**
 * Abstract class for checking that object is not accessible after it is released.
 */
public abstract class StateVerifier {
    /**
     * With a private constructor, only nested classes such as DefaultVerifier can extend this
     * class.
     */
    private StateVerifier() {
    }

    abstract public void throwIfReleased();

    /**
     * Default implementation of {@link StateVerifier}.
     */
    public static class DefaultVerifier extends StateVerifier {

        /**
         * Volatile, so a release on one thread is visible to checks on another.
         */
        public volatile boolean isReleased;

        @Override
        public void throwIfReleased() {
            if (isReleased) {
                throw new IllegalStateException("Already released");
            }
        }
    }
}
