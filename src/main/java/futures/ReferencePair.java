package futures;

/** Two references that MultiTaskRunnable kind 1 lets go of. */
public final class ReferencePair {
    /**
     * Both start null and are set and cleared directly, with no locking.
     */
    public Object first;
    public Object second;
}
