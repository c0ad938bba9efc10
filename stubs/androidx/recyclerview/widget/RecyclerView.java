// Stand-in for the recycler view: its item animator (o0) and the posted-animations flag (M0) that
// futures.MultiTaskRunnable kind 15 uses.
package androidx.recyclerview.widget;

import recycler.ItemAnimatorBase;

public class RecyclerView {
    public ItemAnimatorBase o0;
    public boolean M0;
}
