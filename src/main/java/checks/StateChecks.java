package checks;

public final class StateChecks {
    /**
     * Static helpers only; the private constructor stops instances.
     */
    private StateChecks() {
    }

    /** Throws IllegalStateException with the message when the expression is false. */
    public static void checkState(boolean expression, String message) {
        if (!expression) {
            throw new IllegalStateException(message);
        }
    }
}
