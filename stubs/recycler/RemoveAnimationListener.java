// Stand-in for the recycler view item animator's remove animation listener, as
// futures.MultiTaskRunnable kind 15 builds it.
package recycler;

import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.view.ViewPropertyAnimator;

public class RemoveAnimationListener extends AnimatorListenerAdapter {
    /**
     * Arguments are dropped here; the library's listener resets the view and reports the removal
     * when the animation ends.
     */
    public RemoveAnimationListener(StandardItemAnimator animator, RowHolder holder, ViewPropertyAnimator animation, View view) {
    }
}
