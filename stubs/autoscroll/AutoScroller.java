// Stand-in for the core library's list auto-scroll helper: what futures.MultiTaskRunnable kind 11 uses.
package autoscroll;

import android.view.View;
import android.widget.ListView;

public class AutoScroller {
    public boolean animating;
    public boolean needsReset;
    public boolean needsCancel;
    public ScrollRamp scroller;
    public View target;
    public ListView targetList;

    public boolean shouldAnimate() {
        return false;
    }
}
