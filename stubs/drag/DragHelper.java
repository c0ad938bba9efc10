// Stand-in for the widget library's view drag helper: only what futures.WrappedRunnable and
// MultiTaskRunnable call.
package drag;

public class DragHelper {
    /** True while a settle animation still has frames to run. */
    public boolean continueSettling() {
        // Always false here, so a settle ends at once; the library's helper returns true while
        // settling.
        return false;
    }

    public void setDragState(int state) {
    }
}
