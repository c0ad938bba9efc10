/*
 * Implements a one-shot ListenableFuture guarded by its own monitor. The first of set,
 * setException or cancel records the outcome, wakes blocked get calls and drains the listeners,
 * and any later completion returns false. Listeners and their executors sit in two parallel lists
 * that stay the same length, because addListener adds to both under the lock. Listeners run
 * outside the lock, so one may call back into this future without waiting on it.
 */
package completion;

import concurrent.ObservableFuture;

import java.util.ArrayList;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * A future completed once from outside, by set, setException or cancel. Listeners added before
 * that run when it completes, later ones at once, each on its own executor.
 */
public class PendingFuture implements ObservableFuture {
    private boolean done;
    /**
     * result checks this before failure, so a cancelled future throws CancellationException even
     * though value and failure are null.
     */
    private boolean cancelled;
    private Object value;
    private Throwable failure;
    private final ArrayList<Runnable> listeners = new ArrayList<>();
    private final ArrayList<Executor> executors = new ArrayList<>();

    public boolean set(Object value) {
        return complete(value, null, false);
    }

    public boolean setException(Throwable failure) {
        return complete(null, failure, false);
    }

    @Override // java.util.concurrent.Future
    public boolean cancel(boolean mayInterruptIfRunning) {
        // mayInterruptIfRunning is ignored; cancelling is a completion with only the cancelled
        // flag set.
        return complete(null, null, true);
    }

    private boolean complete(Object value, Throwable failure, boolean cancelled) {
        ArrayList<Runnable> toRun;
        ArrayList<Executor> toRunOn;
        synchronized (this) {
            // Only the first completion counts.
            if (this.done) {
                return false;
            }
            this.done = true;
            this.value = value;
            this.failure = failure;
            this.cancelled = cancelled;
            // Wakes every thread blocked in either get.
            notifyAll();
            // Copied and cleared while still locked; any addListener call after this sees done and
            // runs at once, so no listener is lost or run twice.
            toRun = new ArrayList<>(this.listeners);
            toRunOn = new ArrayList<>(this.executors);
            this.listeners.clear();
            this.executors.clear();
        }
        // Index i pairs each listener with the executor it was added with.
        for (int i = 0; i < toRun.size(); i++) {
            toRunOn.get(i).execute(toRun.get(i));
        }
        return true;
    }

    @Override // com.google.common.util.concurrent.ListenableFuture
    public void addListener(Runnable listener, Executor executor) {
        synchronized (this) {
            if (!this.done) {
                this.listeners.add(listener);
                this.executors.add(executor);
                return;
            }
        }
        executor.execute(listener);
    }

    @Override // java.util.concurrent.Future
    public synchronized boolean isCancelled() {
        return this.cancelled;
    }

    @Override // java.util.concurrent.Future
    public synchronized boolean isDone() {
        return this.done;
    }

    @Override // java.util.concurrent.Future
    public synchronized Object get() throws InterruptedException, ExecutionException {
        // Rechecks after each wake, since wait may return before done is set.
        while (!this.done) {
            wait();
        }
        return result();
    }

    @Override // java.util.concurrent.Future
    public synchronized Object get(long timeout, TimeUnit unit) throws InterruptedException, ExecutionException, TimeoutException {
        // For a 2-second timeout the deadline is now plus 2,000,000,000 ns; each wake recomputes
        // the time left, and zero or less throws TimeoutException.
        long deadline = System.nanoTime() + unit.toNanos(timeout);
        while (!this.done) {
            long left = deadline - System.nanoTime();
            if (left <= 0) {
                throw new TimeoutException();
            }
            TimeUnit.NANOSECONDS.timedWait(this, left);
        }
        return result();
    }

    private Object result() throws ExecutionException {
        if (this.cancelled) {
            throw new CancellationException();
        }
        // With done set and no cancel, a null failure means success, so setException(null)
        // completes with a null value.
        if (this.failure != null) {
            throw new ExecutionException(this.failure);
        }
        return this.value;
    }
}
