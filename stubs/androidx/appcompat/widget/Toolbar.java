// Stand-in for the app-compat toolbar: only its menu view field, which futures.MultiTaskRunnable
// kind 10 reads.
package androidx.appcompat.widget;

public class Toolbar {
    public ActionMenuView E_3;
}
