// Stand-in for the recycler view's fast scroller: the animation state and animator that
// futures.MultiTaskRunnable kind 14 uses.
package recycler;

import android.animation.ValueAnimator;

public class ScrollbarController {
    public int animationState;
    public ValueAnimator showHideAnimator;
}
