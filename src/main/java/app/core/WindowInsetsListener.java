package app.core;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import edu.mit.octostudio.MainActivity;

import java.util.Timer;

// Screen listener that handles window insets.
public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public final MainActivity activity;
    public Timer timer;

    public WindowInsetsListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        // On Android 10 or lower, with landscape requested and a top inset, the task runs after 2 seconds.
        if ((Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) & (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE)
                & (windowInsets.getSystemWindowInsetTop() > 0)) {
            // A later pass replaces the pending task and its Timer thread.
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new DelayedHandlerTask(activity, 1), 2000L);
        }
        return view.onApplyWindowInsets(windowInsets);
    }
}
