// Stand-in for the app-compat drop-down list view: what futures.MultiTaskRunnable kind 9 uses.
package widget;

public class HoverListView {
    public Runnable hoverRunnable;

    public void drawableStateChanged() {
    }
}
