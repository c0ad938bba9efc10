/*
 * Writes an error and its throwable to Android's log under a tag.
 */
package executor;

import android.util.Log;

public final class ExecutorLog {
    private ExecutorLog() {
    }

    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, message, throwable);
    }
}
