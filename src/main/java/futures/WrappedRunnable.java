/*
 * Implements several posted tasks in one Runnable, choosing the branch by kind; what owner and
 * source hold depends on kind. Kinds 0 and 1 are future listeners: kind 0 hands a finished
 * future's value or failure to a callback, and kind 1 moves an input future's outcome into a
 * ChainedFuture's completer. The other kinds continue swipe-dismiss settling, update or unregister
 * a recreation watcher, stop an activity by reflection, deliver a loaded typeface, or pass source
 * to a ValueConsumer.
 */
package futures;

import android.app.Application;
import android.graphics.Typeface;
import android.util.Log;
import android.view.View;

import com.google.android.material.behavior.SwipeDismissBehavior;

import completion.ResultCompleter;

import concurrent.ObservableFuture;

import drag.DragHelper;

import fonts.FontListener;

import functions.ValueConsumer;

import recreate.RecreationWatcher;
import recreate.RecreatorReflection;

import views.ViewAnimations;

import java.lang.reflect.Method;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;

public final class WrappedRunnable implements Runnable {

    public final int kind;
    public final Object owner;
    public final Object source;

    public WrappedRunnable(Object owner, int kind, Object source) {
        this.kind = kind;
        this.owner = owner;
        this.source = source;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0: {
                ResultCallback callback = (ResultCallback) this.source;
                Object value;
                try {
                    // getDone throws IllegalStateException if the future is not done and
                    // CancellationException if it was cancelled; both are caught below as
                    // RuntimeException.
                    value = FutureOps.getDone((ObservableFuture) this.owner);
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    // An ExecutionException is unwrapped to its cause. It is passed on itself only
                    // when it has no cause.
                    if (cause == null) {
                        callback.onFailure(e);
                        return;
                    }
                    callback.onFailure(cause);
                    return;
                } catch (RuntimeException | Error e) {
                    callback.onFailure(e);
                    return;
                }
                // onSuccess is called outside the try, so an exception it throws is not reported
                // through onFailure.
                callback.onSuccess(value);
                return;
            }
            case 1:
                try {
                    ChainedFuture chain = (ChainedFuture) this.source;
                    Object value = FutureOps.getUninterruptibly((ObservableFuture) this.owner);
                    ResultCompleter completer = chain.completer;
                    // With no completer, the value is read but dropped.
                    if (completer != null) {
                        completer.set(value);
                    }
                } catch (CancellationException e) {
                    ((ChainedFuture) this.source).cancel(false);
                } catch (ExecutionException e) {
                    ChainedFuture chain = (ChainedFuture) this.source;
                    Throwable cause = e.getCause();
                    ResultCompleter completer = chain.completer;
                    if (completer != null) {
                        completer.setException(cause);
                    }
                } finally {
                    ((ChainedFuture) this.source).input = null;
                }
                return;
            case 2: {
                DragHelper dragHelper = ((SwipeDismissBehavior) this.source).a;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    // This same runnable is reposted on each animation frame for as long as the
                    // drag helper keeps settling.
                    ViewAnimations.postOnAnimation((View) this.owner, this);
                }
                return;
            }
            case 3:
                ((RecreationWatcher) this.owner).currentToken = this.source;
                return;
            case 4:
                ((Application) this.owner).unregisterActivityLifecycleCallbacks((RecreationWatcher) this.source);
                return;
            case 5:
                try {
                    Method stopWithReason = RecreatorReflection.stopWithReason;
                    if (stopWithReason != null) {
                        // The four-argument stop method is preferred when present, and the extra
                        // string is passed as the reason.
                        stopWithReason.invoke(this.owner, this.source, Boolean.FALSE, "AppCompat recreation");
                        return;
                    }
                    // Without stopWithReason, the three-argument stop method is called with the
                    // same first arguments.
                    RecreatorReflection.stop.invoke(this.owner, this.source, Boolean.FALSE);
                } catch (RuntimeException e) {
                    // only a plain "Unable to stop" failure is passed on
                    if (e.getClass() == RuntimeException.class && e.getMessage() != null
                            && e.getMessage().startsWith("Unable to stop")) {
                        // A RuntimeException subclass, or any message other than this one, is
                        // swallowed without logging.
                        throw e;
                    }
                } catch (Throwable t) {
                    // Any other Throwable from the reflective call, such as an invocation failure,
                    // is logged and not rethrown.
                    Log.e("ActivityRecreator", "Exception while invoking performStopActivity", t);
                }
                return;
            case 6: {
                // The listener comes from the adapter passed as owner; when it is null, the
                // typeface is dropped.
                FontListener listener = (FontListener) ((CallbackAdapter) this.owner).callback;
                if (listener != null) {
                    listener.onFontReady((Typeface) this.source);
                }
                return;
            }
            default:
                ((ValueConsumer) this.owner).accept(this.source);
                return;
        }
    }

    @Override
    public String toString() {
        switch (this.kind) {
            case 0:
                // For kind 0, the text names the callback, so logs such as the serial executor's
                // failure message show which listener failed.
                return WrappedRunnable.class.getSimpleName() + "," + ((ResultCallback) this.source);
            default:
                return super.toString();
        }
    }

    /**
     * Fixes kind 1, with the input future as owner and the chain as source: the reverse order of
     * the general constructor.
     */
    public WrappedRunnable(ChainedFuture chained, ObservableFuture future) {
        this.kind = 1;
        this.owner = future;
        this.source = chained;
    }

    /**
     * Fixes kind 2 with the view as owner, so the reposts in run go to that view; the boolean is
     * not used.
     */
    public WrappedRunnable(SwipeDismissBehavior swipeDismissBehavior, View view, boolean ignored) {
        this.kind = 2;
        this.owner = view;
        this.source = swipeDismissBehavior;
    }
}
