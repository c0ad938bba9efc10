// Stand-in for the recycler view item animator's batch runner (kind 0 moves, 1 changes, 2 additions),
// as futures.MultiTaskRunnable kind 15 builds and runs it.
package recycler;

import java.util.ArrayList;

public class PendingRunner implements Runnable {
    public final StandardItemAnimator animator;
    public final ArrayList batch;
    public final int kind;

    public PendingRunner(StandardItemAnimator animator, ArrayList batch, int kind) {
        this.animator = animator;
        this.batch = batch;
        this.kind = kind;
    }

    /**
     * Empty here; the library's default animator animates each record in the batch and then clears
     * it.
     */
    @Override // java.lang.Runnable
    public void run() {
    }
}
