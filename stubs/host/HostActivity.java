// Stand-in for the activity library's component activity, the type futures.MultiTaskRunnable kind 3
// casts to.
package host;

import android.app.Activity;

public class HostActivity extends Activity {
}
