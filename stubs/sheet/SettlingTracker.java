// Stand-in for the material library's bottom sheet settle runnable holder, as
// futures.MultiTaskRunnable kind 2 uses it.
package sheet;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

public class SettlingTracker {
    public boolean settlingPosted;
    public BottomSheetBehavior behavior;
    public int targetState;

    public void settleToState(int state) {
        this.targetState = state;
    }
}
