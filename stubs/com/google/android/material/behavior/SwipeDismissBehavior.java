// Stand-in for the material library's swipe-to-dismiss behaviour: only its drag helper field,
// which futures.WrappedRunnable reads.
package com.google.android.material.behavior;

import drag.DragHelper;

public class SwipeDismissBehavior {
    public DragHelper a;
}
