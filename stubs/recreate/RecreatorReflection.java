// Stand-in for the app-compat library's reflective handles on the activity thread's stop methods,
// as futures.WrappedRunnable reads them.
package recreate;

import java.lang.reflect.Method;

public final class RecreatorReflection {
    public static Method stopWithReason;
    public static Method stop;
}
