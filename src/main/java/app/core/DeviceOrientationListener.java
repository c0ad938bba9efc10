package app.core;

import android.view.OrientationEventListener;

import camera.CameraService;

import edu.mit.octostudio.MainActivity;

import kotlin.jvm.internal.Intrinsics;

public final class DeviceOrientationListener extends OrientationEventListener {
    public final MainActivity $activity;

    public DeviceOrientationListener(MainActivity mainActivity) {
        super(mainActivity);
        this.$activity = mainActivity;
    }

    @Override // android.view.OrientationEventListener
    public final void onOrientationChanged(int i) {
        if (i == -1) {
            return;
        }
        MainActivity mainActivity = this.$activity;
        mainActivity.deviceRotation = i;
        CameraService cameraState = mainActivity.cameraService;
        if (cameraState == null) {
            Intrinsics.throwUninitializedPropertyAccessException("cameraService");
            throw null;
        }
        if (cameraState.isRunning) {
            mainActivity.callNativeMessage("DEVICE_ORIENTATION_CHANGE", mainActivity.getDeviceOrientation());
        }
    }
}
