package executor;

import futures.MultiTaskRunnable;

import java.util.ArrayDeque;
import java.util.concurrent.Executor;

/**
 * Runs queued tasks one at a time, in order, on the delegate executor. The worker
 * (MultiTaskRunnable's default kind) drains the queue; workerState is 4 while it runs, 1 when idle.
 */
public final class SerialExecutor implements Executor {
    public final ArrayDeque<Runnable> queue = new ArrayDeque<>();
    public int workerState = 1;
    public long workerRunCount;
    private final Executor delegate;
    private final MultiTaskRunnable worker = new MultiTaskRunnable(19, this);

    public SerialExecutor(Executor delegate) {
        this.delegate = delegate;
    }

    @Override // java.util.concurrent.Executor
    public void execute(Runnable task) {
        synchronized (this.queue) {
            this.queue.add(task);
            // A running worker polls the queue again before it goes idle, so it picks this up.
            if (this.workerState == 4) {
                return;
            }
        }
        // Submitted outside the lock whenever the worker is not marked running; queued tasks still
        // run in the order added.
        this.delegate.execute(this.worker);
    }
}
