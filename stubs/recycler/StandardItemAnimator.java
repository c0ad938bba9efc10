// Stand-in for the recycler view's default item animator: the pending lists, batches and durations
// that futures.MultiTaskRunnable kind 15 uses.
package recycler;

import java.util.ArrayList;

public class StandardItemAnimator extends ItemAnimatorBase {
    public final ArrayList pendingRemovals = new ArrayList();
    public final ArrayList pendingMoves = new ArrayList();
    public final ArrayList pendingChanges = new ArrayList();
    public final ArrayList pendingAdditions = new ArrayList();
    public final ArrayList removeAnimations = new ArrayList();
    public final ArrayList movesList = new ArrayList();
    public final ArrayList changesList = new ArrayList();
    public final ArrayList additionsList = new ArrayList();
    public long removeDuration = 120;
    public long moveDuration = 250;
    public long changeDuration = 250;
}
