/*
 * Sends the web page the screen-reader status whenever touch exploration is turned on or off,
 * through the activity's browser-event dispatch.
 */
package app.core;

import android.view.accessibility.AccessibilityManager;

import edu.mit.octostudio.MainActivity;

// Tells the web side the screen reader's status when touch exploration is switched.
public final class TouchExplorationListener implements AccessibilityManager.TouchExplorationStateChangeListener {

    public final MainActivity activity;

    public TouchExplorationListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onTouchExplorationStateChanged(boolean enabled) {
        AccessibilityManager accessibilityManager = this.activity.accessibilityManager;
        // The flag ignores the callback argument and is recomputed from the manager; it is true
        // only when accessibility and touch exploration are both enabled.
        boolean screenReaderOn = accessibilityManager.isEnabled() && accessibilityManager.isTouchExplorationEnabled();
        this.activity.dispatchBrowserEvent("osSetScreenReaderStatus", String.valueOf(screenReaderOn));
    }
}
