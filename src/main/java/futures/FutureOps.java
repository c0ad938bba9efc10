/*
 * Static helpers for observable futures: reading a finished future's result while keeping
 * interrupts, wrapping a value as an already-completed future, and forwarding one future's outcome
 * elsewhere. getDone checks completion and then delegates to getUninterruptibly. bindTimeout and
 * transform each register a listener on the input through the given executor.
 */
package futures;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.Future;

import checks.StateChecks;
import completion.PendingFuture;
import completion.ResultCompleter;
import concurrent.ObservableFuture;
import executor.ExecutorProvider;
import executor.TaskExecutor;

import util.NativeUtils;

public abstract class FutureOps {
    public static Object getDone(ObservableFuture future) throws ExecutionException {
        // checkState fails when the future is unfinished, so the get below returns without
        // waiting.
        StateChecks.checkState(future.isDone(), "Future was expected to be done, " + future);
        return getUninterruptibly(future);
    }

    public static Object getUninterruptibly(Future future) throws ExecutionException {
        boolean interrupted = false;
        while (true) {
            try {
                Object result = future.get();
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                return result;
            } catch (InterruptedException e) {
                // An interrupt is only remembered and get is retried. The flag is set again before
                // returning or rethrowing.
                interrupted = true;
            } catch (Throwable t) {
                if (interrupted) {
                    Thread.currentThread().interrupt();
                }
                throw t;
            }
        }
    }

    public static CompletedFuture immediateFuture(Object value) {
        // A null value shares the single NULL_RESULT instance, and any other value gets a new
        // kind-0 future.
        return value == null ? CompletedFuture.NULL_RESULT : new CompletedFuture(0, value);
    }

    public static ObservableFuture nonCancellationPropagating(ObservableFuture future) {
        // getClass serves as a null check and throws NullPointerException for a null future.
        future.getClass();
        return future.isDone() ? future : NativeUtils.createFuture(new ResolverTask(0, future));
    }

    public static void bindTimeout(boolean propagateCancel, ObservableFuture future, ResultCompleter completer, TaskExecutor executor) {
        future.getClass();
        completer.getClass();
        executor.getClass();
        // On completion, the kind-0 WrappedRunnable reads the future and passes its success or
        // failure to the adapter around the completer.
        future.addListener(new WrappedRunnable(future, 0, new CallbackAdapter(2, completer)), executor);
        if (propagateCancel) {
            MultiTaskRunnable cancelTask = new MultiTaskRunnable(0, future);
            TaskExecutor cancelExecutor = ExecutorProvider.defaultExecutor();
            PendingFuture cancellationFuture = completer.cancellationFuture;
            // With no cancellation future nothing is registered. Otherwise its completion runs the
            // kind-0 task, which calls cancel(true) on the input.
            if (cancellationFuture != null) {
                cancellationFuture.addListener(cancelTask, cancelExecutor);
            }
        }
    }

    public static ChainedFuture transform(ObservableFuture input, AsyncTransform function, Executor executor) {
        ChainedFuture chained = new ChainedFuture(function, input);
        input.addListener(chained, executor);
        return chained;
    }
}
