package futures;

import concurrent.ObservableFuture;

import executor.ExecutorProvider;

import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

/**
 * Runs as a listener of input: the function turns the input's value into a future, and that
 * future's outcome completes this one (WrappedRunnable kind 1, which then lets go of input).
 */
public final class ChainedFuture extends CompletableChain implements Runnable {
    public final AsyncTransform function;
    public ObservableFuture input;

    public ChainedFuture(AsyncTransform function, ObservableFuture input) {
        this.function = function;
        this.input = input;
    }

    @Override // java.lang.Runnable
    public final void run() {
        try {
            // Runs as input's listener, so input is already done when its value is read.
            ObservableFuture output = this.function.apply(FutureOps.getUninterruptibly(this.input));
            output.addListener(new WrappedRunnable(this, output), ExecutorProvider.defaultExecutor());
        } catch (CancellationException e) {
            // A cancelled input cancels this future too.
            cancel(false);
        } catch (ExecutionException e) {
            // Fails with the input's own cause, not the ExecutionException that wraps it.
            this.completer.setException(e.getCause());
        } catch (Exception e) {
            this.completer.setException(e);
        }
    }
}
