package app.core;

import android.view.accessibility.AccessibilityManager;

import edu.mit.octostudio.MainActivity;

// アクセシビリティ状態の変更をWebViewへ通知する購読者。
public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {

    public final MainActivity activity;

    public AccessibilityStateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        MainActivity mainActivity = this.activity;
        AccessibilityManager accessibilityManager = mainActivity.accessibilityManager;
        // Same computation as TouchExplorationListener; either change sends the full current
        // status to the web side.
        boolean screenReaderOn = accessibilityManager.isEnabled() && mainActivity.accessibilityManager.isTouchExplorationEnabled();
        mainActivity.dispatchBrowserEvent("osSetScreenReaderStatus", String.valueOf(screenReaderOn));
    }
}
