// Stands in for the camera library's Camera: the camera a provider bound, with its control (torch).
package androidx.camera.core

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager

class Camera(
    cameraManager: CameraManager,
    /** The CameraManager id of the bound camera. */
    @JvmField val cameraId: String,
    @JvmField val characteristics: CameraCharacteristics
) {
    private val cameraControl = CameraControl(cameraManager, cameraId)

    fun getCameraControl(): CameraControl = cameraControl
}
