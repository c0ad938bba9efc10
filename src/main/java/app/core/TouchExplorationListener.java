package app.core;

import android.view.accessibility.AccessibilityManager;

import edu.mit.octostudio.MainActivity;

// タッチ探索状態の変更時にスクリーンリーダーの状態を Web 側へ通知する。
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final MainActivity activity;

    public TouchExplorationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        MainActivity mainActivity = this.activity;
        AccessibilityManager accessibilityManager = mainActivity.accessibilityManager;
        // Reports true only when accessibility and touch exploration are both on.
        boolean screenReaderOn = accessibilityManager.isEnabled() && mainActivity.accessibilityManager.isTouchExplorationEnabled();
        mainActivity.dispatchBrowserEvent("osSetScreenReaderStatus", String.valueOf(screenReaderOn));
    }
}
