/*
 * Timer task that, when it runs on the timer's thread, passes work to the activity's UI thread.
 * Variant 0 sends a message with what set to 2 to the activity's uiHandler. Any other variant
 * posts a MultiTaskRunnable built with 13 and the activity.
 */
package app.core;

import android.os.Message;

import edu.mit.octostudio.MainActivity;

import futures.MultiTaskRunnable;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedHandlerTask extends TimerTask {
    public final int variant;
    public final MainActivity activity;

    public DelayedHandlerTask(MainActivity activity, int variant) {
        this.variant = variant;
        this.activity = activity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                // obtainMessage takes a Message from the shared pool instead of allocating a new
                // one.
                Message msg = activity.uiHandler.obtainMessage();
                Intrinsics.checkNotNullExpressionValue(msg, "handler.obtainMessage()");
                msg.what = 2;
                activity.uiHandler.sendMessage(msg);
                return;
            default:
                activity.runOnUiThread(new MultiTaskRunnable(13, activity));
                return;
        }
    }
}
