// Stand-in for a fragment library class (a view transition to end): the container (a),
// the view (b) and the signal (c) that futures.MultiTaskRunnable kind 4 uses.
package androidx.fragment.app;

import android.view.View;
import android.view.ViewGroup;

public class e_2 {
    public ViewGroup a;
    public View b;
    public Signal c;

    public static class Signal {
        public void d() {
        }
    }
}
