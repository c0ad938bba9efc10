// Stands in for the camera library's CameraControl: switches the bound camera's torch; the answer is a future.
package androidx.camera.core

import android.hardware.camera2.CameraManager
import concurrent.ObservableFuture
import futures.FutureOps

class CameraControl(private val cameraManager: CameraManager, private val cameraId: String) {
    /** Turns the torch on or off through the CameraManager and answers with a future already done. */
    fun enableTorch(torch: Boolean): ObservableFuture {
        cameraManager.setTorchMode(cameraId, torch)
        // Done at once here; the library's future completes only after the torch state has
        // changed.
        return FutureOps.immediateFuture(null)
    }
}
