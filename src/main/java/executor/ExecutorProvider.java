package executor;

public final class ExecutorProvider {
    /**
     * One shared instance; tasks run synchronously, so their exceptions reach the caller of
     * execute.
     */
    private static final TaskExecutor DIRECT = Runnable::run;

    private ExecutorProvider() {
    }

    /** Runs each task at once on the calling thread. */
    public static TaskExecutor defaultExecutor() {
        return DIRECT;
    }
}
