// Stand-in for the material library's bottom sheet behaviour: the drag helper (M), the state (L)
// and the state setter (A) that futures.MultiTaskRunnable kind 2 uses.
package com.google.android.material.bottomsheet;

import drag.DragHelper;

public class BottomSheetBehavior {
    public DragHelper M;
    public int L;

    public void A(int state) {
        this.L = state;
    }
}
