/*
 * Tracks the device's physical rotation in degrees for the activity. While the camera is running,
 * each change is also forwarded to the native side as a DEVICE_ORIENTATION_CHANGE message.
 */
package app.core;

import android.view.OrientationEventListener;

import camera.CameraService;

import edu.mit.octostudio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceOrientationListener extends OrientationEventListener {
    public final MainActivity activity;

    public DeviceOrientationListener(MainActivity mainActivity) {
        super(mainActivity);
        this.activity = mainActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int orientation) {
        // ORIENTATION_UNKNOWN arrives when the device lies close to flat, and the last known
        // rotation is kept.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }
        MainActivity mainActivity = this.activity;
        // The rotation is stored even while the camera is stopped. An unset cameraService throws.
        mainActivity.deviceRotation = orientation;
        CameraService cameraService = mainActivity.cameraService;
        if (cameraService == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraService");
            throw null;
        }
        if (cameraService.isRunning) {
            mainActivity.callNativeMessage("DEVICE_ORIENTATION_CHANGE", mainActivity.getDeviceOrientation());
        }
    }
}
