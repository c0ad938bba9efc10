package app.core;

import android.os.Build;
import android.view.View;
import android.view.WindowInsets;

import edu.mit.octostudio.MainActivity;

import java.util.Timer;

// ウィンドウインセットを処理する画面操作リスナー。
public final class WindowInsetsListener implements View.OnApplyWindowInsetsListener {

    public final MainActivity activity;
    public Timer timer;

    public WindowInsetsListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final WindowInsets onApplyWindowInsets(View view, WindowInsets windowInsets) {
        MainActivity mainActivity = this.activity;
        // Android 10 以下で横向き指定かつ上部インセットがある場合、2 秒後にタスクを実行する。
        if ((Build.VERSION.SDK_INT <= 29) & (mainActivity.getRequestedOrientation() == 0)
                & (windowInsets.getSystemWindowInsetTop() > 0)) {
            // A later pass replaces the pending task and its Timer thread.
            if (this.timer != null) {
                this.timer.cancel();
            }
            this.timer = new Timer();
            this.timer.schedule(new DelayedHandlerTask(mainActivity, 1), 2000L);
        }
        return view.onApplyWindowInsets(windowInsets);
    }
}
