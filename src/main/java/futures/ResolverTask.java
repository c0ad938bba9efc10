package futures;

import completion.ResultCompleter;

import concurrent.ObservableFuture;

import executor.ExecutorProvider;

/** Attaches a completer to the future it resolves from; kind 0 passes on target's outcome only. */
public final class ResolverTask {
    public final int kind;
    public final Object target;

    public ResolverTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /** Kind 0: the completer takes target's outcome, and cancelling the completer's future leaves target alone. */
    public final void attachCompleter(ResultCompleter completer) {
        // target must be an ObservableFuture or the cast throws ClassCastException; kind plays no
        // part here.
        FutureOps.bindTimeout(false, (ObservableFuture) this.target, completer, ExecutorProvider.defaultExecutor());
    }
}
