package app.core;

import android.app.Activity;
import android.os.Message;

import edu.mit.octostudio.MainActivity;

import futures.MultiTaskRunnable;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

public final class DelayedHandlerTask extends TimerTask {
    public final int variant;
    public final MainActivity this$0;

    public DelayedHandlerTask(MainActivity activity, int i) {
        this.variant = i;
        this.this$0 = activity;
    }

    @Override // java.util.TimerTask, java.lang.Runnable
    public final void run() {
        switch (this.variant) {
            case 0:
                MainActivity mainActivity = this.this$0;
                Message msg = mainActivity.uiHandler.obtainMessage();
                Intrinsics.checkNotNullExpressionValue(msg, "handler.obtainMessage()");
                msg.what = 2;
                mainActivity.uiHandler.sendMessage(msg);
                return;
            default:
                Activity activity = this.this$0;
                activity.runOnUiThread(new MultiTaskRunnable(13, activity));
                return;
        }
    }
}
