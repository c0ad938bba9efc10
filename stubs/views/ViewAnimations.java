// Stand-in for the view-compat library's animation posting helpers, as futures.WrappedRunnable
// and MultiTaskRunnable call them.
package views;

import android.view.View;

public final class ViewAnimations {
    public static void postOnAnimation(View view, Runnable action) {
        view.postOnAnimation(action);
    }

    public static void postOnAnimationDelayed(View view, Runnable action, long delayMillis) {
        view.postOnAnimationDelayed(action, delayMillis);
    }
}
