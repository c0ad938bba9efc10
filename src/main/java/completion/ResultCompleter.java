package completion;

/**
 * Completes one PendingFuture from outside. cancellationFuture completes when that future is
 * cancelled, so its listeners learn of the cancel.
 */
public final class ResultCompleter {
    public final PendingFuture future;
    public final PendingFuture cancellationFuture = new PendingFuture();

    public ResultCompleter(PendingFuture future) {
        this.future = future;
        // Runnable::run checks on the completing thread; a normal value or failure leaves
        // cancellationFuture pending.
        future.addListener(() -> {
            if (future.isCancelled()) {
                this.cancellationFuture.set(null);
            }
        }, Runnable::run);
    }

    public boolean set(Object value) {
        return this.future.set(value);
    }

    public boolean setException(Throwable failure) {
        return this.future.setException(failure);
    }
}
