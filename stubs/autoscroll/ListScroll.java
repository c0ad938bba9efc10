// Stand-in for the core library's list scrolling helper, as futures.MultiTaskRunnable kind 11 calls it.
package autoscroll;

import android.widget.ListView;

public final class ListScroll {
    public static void scrollBy(ListView list, int delta) {
        list.scrollListBy(delta);
    }
}
