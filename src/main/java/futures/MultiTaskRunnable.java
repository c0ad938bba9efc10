/*
 * Implements many unrelated posted tasks in one Runnable, choosing the branch by kind and casting
 * target to the type that branch needs; a mismatched target fails with ClassCastException when
 * run. The branches cover cancelling a future, clearing a pair, bottom-sheet settling, keyboard,
 * menu and system-UI actions, auto-scroll frames, batched RecyclerView item animations and
 * removing a handler callback. Any kind outside 0 to 18 drains a SerialExecutor queue. Kind 11
 * reposts this same instance on each animation frame for as long as scrolling continues.
 */
package futures;

import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.E_2;
import androidx.lifecycle.x_2;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import autoscroll.AutoScroller;
import autoscroll.ListScroll;
import autoscroll.ScrollRamp;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import concurrent.ObservableFuture;

import drag.DragHelper;

import edu.mit.octostudio.MainActivity;

import executor.ExecutorLog;
import executor.HandlerTask;
import executor.SerialExecutor;

import host.HostActivity;

import views.ViewAnimations;

import widget.HoverListView;
import widget.OverflowPresenter;

import java.util.ArrayList;
import java.util.Iterator;

import recycler.ItemAnimatorBase;
import recycler.PendingChange;
import recycler.PendingMove;
import recycler.PendingRunner;
import recycler.RemoveAnimationListener;
import recycler.RowHolder;
import recycler.ScrollbarController;
import recycler.StandardItemAnimator;

import scheduling.ScheduledHandle;

import sheet.SettlingTracker;

public final class MultiTaskRunnable implements Runnable {
    /**
     * kind is fixed at construction and selects the branch in run; target is the object that
     * branch acts on.
     */
    public final int kind;
    public final Object target;

    public MultiTaskRunnable(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * Runs the SerialExecutor's queued tasks one at a time until the queue is empty. A second
     * caller that finds the worker already marked running returns at once, so only one thread
     * drains a given executor at a time.
     */
    public void drainQueue() {
        // workerState 4 marks the worker as running, 1 as idle
        boolean markedRunning = false;
        boolean interrupted = false;
        try {
            while (true) {
                Runnable runnable;
                SerialExecutor serialExecutor = (SerialExecutor) this.target;
                synchronized (serialExecutor.queue) {
                    // The worker is claimed only on the first pass, and workerRunCount goes up
                    // once per drain rather than once per task.
                    if (!markedRunning) {
                        if (serialExecutor.workerState == 4) {
                            return;
                        }
                        serialExecutor.workerRunCount++;
                        serialExecutor.workerState = 4;
                        markedRunning = true;
                    }
                    runnable = serialExecutor.queue.poll();
                    // The executor is marked idle inside the same lock as the empty poll, so the
                    // emptiness check and the state change happen as one step.
                    if (runnable == null) {
                        serialExecutor.workerState = 1;
                        return;
                    }
                }
                // Clearing the interrupt flag before each task keeps one task's interrupt from
                // reaching the next. The flags are OR-ed together and restored in the finally
                // block.
                interrupted |= Thread.interrupted();
                try {
                    // Each task runs outside the lock, so other threads can enqueue while it runs.
                    // A RuntimeException is logged and the loop moves to the next task, while an
                    // Error escapes to run's default branch.
                    runnable.run();
                } catch (RuntimeException e) {
                    ExecutorLog.error("SequentialExecutor", "Exception while executing runnable " + runnable, e);
                }
            }
        } finally {
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
        }
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                ((ObservableFuture) this.target).cancel(true);
                return;
            case 1:
                ReferencePair pair = (ReferencePair) this.target;
                pair.second = null;
                pair.first = null;
                return;
            case 2:
                SettlingTracker tracker = (SettlingTracker) this.target;
                // settlingPosted is cleared first so that a later settle request can post again.
                // If the drag helper is still settling, settleToState is called again to continue.
                tracker.settlingPosted = false;
                BottomSheetBehavior bottomSheetBehavior = tracker.behavior;
                DragHelper dragHelper = bottomSheetBehavior.M;
                if (dragHelper != null && dragHelper.continueSettling()) {
                    tracker.settleToState(tracker.targetState);
                    return;
                } else {
                    if (bottomSheetBehavior.L == 2) {
                        bottomSheetBehavior.A(tracker.targetState);
                        return;
                    }
                    return;
                }
            case 3:
                try {
                    androidx.activity.g_2.f((HostActivity) this.target);
                    return;
                } catch (IllegalStateException e) {
                    // Only an IllegalStateException with exactly this message is swallowed; any
                    // other one is rethrown.
                    if (TextUtils.equals(e.getMessage(), "Can not perform this action after onSaveInstanceState")) {
                        return;
                    } else {
                        throw e;
                    }
                }
            case 4:
                androidx.fragment.app.e_2 transition = (androidx.fragment.app.e_2) this.target;
                transition.a.endViewTransition(transition.b);
                transition.c.d();
                return;
            case 5:
                androidx.fragment.app.m_2 fragment = (androidx.fragment.app.m_2) this.target;
                fragment.w0.onDismiss(fragment.E0);
                return;
            case 6:
                ((E_2) this.target).x(true);
                return;
            case 7:
                x_2 data = (x_2) this.target;
                Object pending;
                synchronized (data.a) {
                    // The pending value is read and replaced with x_2.k under the lock, and i is
                    // called with it only after the lock is released.
                    pending = data.f;
                    data.f = x_2.k;
                }
                data.i(pending);
                return;
            case 8:
                View view = (View) this.target;
                ((InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
                return;
            case 9:
                HoverListView listView = (HoverListView) this.target;
                listView.hoverRunnable = null;
                listView.drawableStateChanged();
                return;
            case 10:
                // Nothing happens when the toolbar has no menu view or the menu view has no
                // presenter.
                ActionMenuView actionMenuView = ((Toolbar) this.target).E_3;
                if (actionMenuView != null) {
                    OverflowPresenter presenter = actionMenuView.a0;
                    if (presenter != null) {
                        presenter.showOverflowMenu();
                        return;
                    }
                    return;
                }
                return;
            case 11:
                AutoScroller autoScroller = (AutoScroller) this.target;
                if (autoScroller.animating) {
                    ScrollRamp scroller = autoScroller.scroller;
                    if (autoScroller.needsReset) {
                        autoScroller.needsReset = false;
                        // A reset restarts the ramp: stopTime -1 means no stop is requested, and
                        // deltaTime starts at startTime so the first frame's elapsed time is
                        // measured from the start.
                        scroller.startTime = AnimationUtils.currentAnimationTimeMillis();
                        scroller.stopTime = -1L;
                        scroller.deltaTime = scroller.startTime;
                        scroller.stopValue = 0.5f;
                    }
                    // Frames continue while no stop time is set, or until the ramp-down period
                    // after the stop time has passed, and only while shouldAnimate agrees.
                    if ((scroller.stopTime <= 0 || AnimationUtils.currentAnimationTimeMillis() <= scroller.stopTime + scroller.effectiveRampDown) && autoScroller.shouldAnimate()) {
                        View targetView = autoScroller.target;
                        // A one-off ACTION_CANCEL is sent so the target view drops its
                        // own touch handling before scrolling starts.
                        if (autoScroller.needsCancel) {
                            autoScroller.needsCancel = false;
                            long uptimeMillis = SystemClock.uptimeMillis();
                            MotionEvent cancelEvent = MotionEvent.obtain(uptimeMillis, uptimeMillis, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                            targetView.onTouchEvent(cancelEvent);
                            cancelEvent.recycle();
                        }
                        // A deltaTime of zero means the ramp's start time was never set, so no
                        // elapsed time can be measured.
                        if (scroller.deltaTime == 0) {
                            throw new RuntimeException("Cannot compute scroll delta before calling start()");
                        }
                        long now = AnimationUtils.currentAnimationTimeMillis();
                        float value = scroller.valueAt(now);
                        long elapsed = now - scroller.deltaTime;
                        scroller.deltaTime = now;
                        // The factor 4v-4v² peaks at 1 when v is 0.5. For example, with v 0.25 the
                        // factor is 0.75, and 16 ms elapsed at velocity 0.5 gives 6.0, so the list
                        // scrolls 6 px. The int cast truncates toward zero.
                        int delta = (int) (elapsed * ((value * 4.0f) + ((-4.0f * value) * value)) * scroller.targetVelocity);
                        ListScroll.scrollBy(autoScroller.targetList, delta);
                        ViewAnimations.postOnAnimation(targetView, this);
                        return;
                    }
                    // Ending here posts nothing further, so the frame loop stops until animating
                    // is set again.
                    autoScroller.animating = false;
                    return;
                }
                return;
            case 12:
                ((DragHelper) this.target).setDragState(0);
                return;
            case 13:
                ((MainActivity) this.target).getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                return;
            case 14:
                ScrollbarController scrollbar = (ScrollbarController) this.target;
                int state = scrollbar.animationState;
                ValueAnimator valueAnimator = scrollbar.showHideAnimator;
                // State 1 cancels the running animator before hiding, state 2 starts the hide
                // directly, and any other state does nothing.
                if (state != 1) {
                    if (state != 2) {
                        return;
                    }
                } else {
                    valueAnimator.cancel();
                }
                scrollbar.animationState = 3;
                // The hide starts from the current animated value, so the animator must already
                // hold float values, and fades to 0 over 500 ms.
                valueAnimator.setFloatValues(((Float) valueAnimator.getAnimatedValue()).floatValue(), 0.0f);
                valueAnimator.setDuration(500);
                valueAnimator.start();
                return;
            case 15:
                RecyclerView recyclerView = (RecyclerView) this.target;
                ItemAnimatorBase animator = recyclerView.o0;
                if (animator != null) {
                    StandardItemAnimator itemAnimator = (StandardItemAnimator) animator;
                    ArrayList removals = itemAnimator.pendingRemovals;
                    // The empty flags are taken before any list is cleared, so the delays below
                    // reflect what was pending at the start.
                    boolean removalsEmpty = removals.isEmpty();
                    ArrayList moves = itemAnimator.pendingMoves;
                    boolean movesEmpty = moves.isEmpty();
                    ArrayList changes = itemAnimator.pendingChanges;
                    boolean changesEmpty = changes.isEmpty();
                    ArrayList additions = itemAnimator.pendingAdditions;
                    boolean additionsEmpty = additions.isEmpty();
                    if (!removalsEmpty || !movesEmpty || !additionsEmpty || !changesEmpty) {
                        Iterator it = removals.iterator();
                        while (it.hasNext()) {
                            RowHolder holder = (RowHolder) it.next();
                            View itemView = holder.itemView;
                            ViewPropertyAnimator animation = itemView.animate();
                            itemAnimator.removeAnimations.add(holder);
                            // Removals start at once and fade to alpha 0; each holder is recorded
                            // in removeAnimations while its animation runs.
                            animation.setDuration(itemAnimator.removeDuration).alpha(0.0f).setListener(new RemoveAnimationListener(itemAnimator, holder, animation, itemView)).start();
                        }
                        removals.clear();
                        if (!movesEmpty) {
                            ArrayList moveBatch = new ArrayList();
                            // Each batch is copied into a new list and recorded before the pending
                            // list is cleared, so its runner keeps its own items.
                            moveBatch.addAll(moves);
                            itemAnimator.movesList.add(moveBatch);
                            moves.clear();
                            PendingRunner moveRunner = new PendingRunner(itemAnimator, moveBatch, 0);
                            // Moves wait for the removal fade to finish when there were removals,
                            // and otherwise run at once; changes follow the same rule.
                            if (!removalsEmpty) {
                                View firstView = ((PendingMove) moveBatch.get(0)).holder.itemView;
                                ViewAnimations.postOnAnimationDelayed(firstView, moveRunner, itemAnimator.removeDuration);
                            } else {
                                moveRunner.run();
                            }
                        }
                        if (!changesEmpty) {
                            ArrayList changeBatch = new ArrayList();
                            changeBatch.addAll(changes);
                            itemAnimator.changesList.add(changeBatch);
                            changes.clear();
                            PendingRunner changeRunner = new PendingRunner(itemAnimator, changeBatch, 1);
                            if (!removalsEmpty) {
                                View firstView = ((PendingChange) changeBatch.get(0)).oldHolder.itemView;
                                ViewAnimations.postOnAnimationDelayed(firstView, changeRunner, itemAnimator.removeDuration);
                            } else {
                                changeRunner.run();
                            }
                        }
                        if (!additionsEmpty) {
                            ArrayList additionBatch = new ArrayList();
                            additionBatch.addAll(additions);
                            itemAnimator.additionsList.add(additionBatch);
                            additions.clear();
                            PendingRunner additionRunner = new PendingRunner(itemAnimator, additionBatch, 2);
                            if (removalsEmpty && movesEmpty && changesEmpty) {
                                additionRunner.run();
                            } else {
                                // Additions wait for the longer of the pending move and change
                                // animations plus the removal time. For example, moves at 250 ms,
                                // no changes and removals at 120 ms give 250 + 120 = 370 ms.
                                long delay = Math.max(movesEmpty ? 0L : itemAnimator.moveDuration, changesEmpty ? 0L : itemAnimator.changeDuration) + (removalsEmpty ? 0L : itemAnimator.removeDuration);
                                View firstView = ((RowHolder) additionBatch.get(0)).itemView;
                                ViewAnimations.postOnAnimationDelayed(firstView, additionRunner, delay);
                            }
                        }
                    }
                }
                // M0 is cleared even when the RecyclerView has no item animator.
                recyclerView.M0 = false;
                return;
            case 16:
                ((StaggeredGridLayoutManager) this.target).y0();
                return;
            case 17:
                ScheduledHandle handle = (ScheduledHandle) this.target;
                // getAndSet(null) means only the caller that still finds a pending value removes
                // the callback, and a second run does nothing.
                if (((HandlerTask) handle.task).pending.getAndSet(null) != null) {
                    ((Handler) handle.handler).removeCallbacks((HandlerTask) handle.task);
                    return;
                }
                return;
            case 18:
                ((Runnable) this.target).run();
                return;
            default:
                try {
                    drainQueue();
                    return;
                } catch (Error e) {
                    SerialExecutor serialExecutor = (SerialExecutor) this.target;
                    synchronized (serialExecutor.queue) {
                        // After an Error the executor is marked idle so that a later drain can
                        // start, and the Error is then rethrown.
                        serialExecutor.workerState = 1;
                    }
                    throw e;
                }
        }
    }
}
