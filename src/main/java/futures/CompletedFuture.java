package futures;

import concurrent.ObservableFuture;

import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

/** A future that is done from the start with its value. */
public class CompletedFuture implements ObservableFuture {
    /**
     * A shared future that is done with null.
     */
    public static final CompletedFuture NULL_RESULT = new CompletedFuture(0, null);

    public final int kind;
    public final Object value;

    public CompletedFuture(int kind, Object value) {
        this.kind = kind;
        this.value = value;
    }

    @Override // com.google.common.util.concurrent.ListenableFuture
    public final void addListener(Runnable listener, Executor executor) {
        // Already done, so the listener is handed to its executor at once.
        executor.execute(listener);
    }

    @Override // java.util.concurrent.Future
    public final boolean cancel(boolean mayInterruptIfRunning) {
        // Already done, so it can never be cancelled.
        return false;
    }

    @Override // java.util.concurrent.Future
    public final boolean isCancelled() {
        return false;
    }

    @Override // java.util.concurrent.Future
    public final boolean isDone() {
        return true;
    }

    @Override // java.util.concurrent.Future
    public final Object get() {
        return this.value;
    }

    @Override // java.util.concurrent.Future
    public final Object get(long timeout, TimeUnit unit) {
        // Never waits, so timeout and unit are ignored.
        return this.value;
    }

    @Override
    public String toString() {
        // Object's default text with the status and value appended, for example
        // "...[status=SUCCESS, result=[null]]".
        return super.toString() + "[status=SUCCESS, result=[" + this.value + "]]";
    }
}
