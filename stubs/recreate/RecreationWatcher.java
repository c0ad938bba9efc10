// Stand-in for the app-compat library's activity recreation watcher: the lifecycle callbacks
// that futures.WrappedRunnable unregisters, and the token it sets.
package recreate;

import android.app.Application;

public abstract class RecreationWatcher implements Application.ActivityLifecycleCallbacks {
    public Object currentToken;
}
