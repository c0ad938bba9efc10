package executor;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A task posted to a Handler. pending holds the task until it runs or is cancelled; whichever
 * takes it first (getAndSet(null)) wins.
 */
public final class HandlerTask implements Runnable {
    public final AtomicReference<Runnable> pending;

    public HandlerTask(Runnable task) {
        this.pending = new AtomicReference<>(task);
    }

    @Override // java.lang.Runnable
    public void run() {
        // Taking the task also drops the reference, so a finished or cancelled task is not kept by
        // the Handler.
        Runnable task = this.pending.getAndSet(null);
        if (task != null) {
            task.run();
        }
    }
}
