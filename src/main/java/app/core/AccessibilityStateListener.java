/*
 * Sends the web page a screen-reader status each time the system's accessibility state changes,
 * using the activity's accessibility manager and its browser-event dispatch.
 */
package app.core;

import android.view.accessibility.AccessibilityManager;

import edu.mit.octostudio.MainActivity;

// Tells the WebView of changes to the accessibility state.
public final class AccessibilityStateListener implements AccessibilityManager.AccessibilityStateChangeListener {

    public final MainActivity activity;

    public AccessibilityStateListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onAccessibilityStateChanged(boolean enabled) {
        AccessibilityManager accessibilityManager = this.activity.accessibilityManager;
        // The enabled argument is ignored; the flag is true only when accessibility and touch
        // exploration are both on.
        boolean screenReaderOn = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        this.activity.dispatchBrowserEvent("osSetScreenReaderStatus", String.valueOf(screenReaderOn));
    }
}
