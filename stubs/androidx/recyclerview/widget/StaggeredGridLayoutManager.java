// Stand-in for the recycler view's staggered grid layout manager: the call futures.MultiTaskRunnable
// kind 16 makes.
package androidx.recyclerview.widget;

public class StaggeredGridLayoutManager {
    public void y0() {
    }
}
