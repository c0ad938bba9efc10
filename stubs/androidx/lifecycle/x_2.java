// Stand-in for a lifecycle library class (observable data with a pending value): the
// lock (a), the pending slot (f), the "not set" marker (k) and the setter (i) that
// futures.MultiTaskRunnable kind 7 uses.
package androidx.lifecycle;

public class x_2 {
    public static final Object k = new Object();

    public final Object a = new Object();
    public volatile Object f = k;

    public void i(Object value) {
    }
}
