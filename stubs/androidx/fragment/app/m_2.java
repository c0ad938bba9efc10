// Stand-in for a fragment library class (a dialog fragment): the dismiss listener (w0)
// and dialog (E0) that futures.MultiTaskRunnable kind 5 uses.
package androidx.fragment.app;

import android.app.Dialog;
import android.content.DialogInterface;

public class m_2 {
    public DialogInterface.OnDismissListener w0;
    public Dialog E0;
}
