// Stand-in for a fragment library class: the one call futures.MultiTaskRunnable kind 6 makes.
package androidx.fragment.app;

public class E_2 {
    public void x(boolean value) {
    }
}
