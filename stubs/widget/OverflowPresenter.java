// Stand-in for the app-compat action menu presenter: the call futures.MultiTaskRunnable kind 10 makes.
package widget;

public class OverflowPresenter {
    public boolean showOverflowMenu() {
        // Always false here, so no menu opens; the app-compat presenter can open the overflow
        // popup and return true.
        return false;
    }
}
