package futures;

/** Told the outcome of a future once it is done (WrappedRunnable kind 0). */
public interface ResultCallback {
    /**
     * Given the value the future completed with, which may be null.
     */
    void onSuccess(Object value);

    void onFailure(Throwable failure);
}
