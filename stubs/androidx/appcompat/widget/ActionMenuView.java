// Stand-in for the app-compat action menu view: only its overflow presenter field, which
// futures.MultiTaskRunnable kind 10 reads.
package androidx.appcompat.widget;

import widget.OverflowPresenter;

public class ActionMenuView {
    public OverflowPresenter a0;
}
