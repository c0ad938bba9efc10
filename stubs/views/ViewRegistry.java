// Stand-in for the view-compat library's registry of per-view animators: only its animator map.
package views;

import java.util.WeakHashMap;

public final class ViewRegistry {
    public static WeakHashMap animatorMap = new WeakHashMap();
}
