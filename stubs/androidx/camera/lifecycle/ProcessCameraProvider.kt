// Stands in for the camera library's ProcessCameraProvider: binds use cases (preview, image capture) to the
// device camera a CameraSelector names, found through the system CameraManager, and unbinds them.
package androidx.camera.lifecycle

import android.content.Context
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.UseCase
import concurrent.ObservableFuture
import futures.FutureOps

class ProcessCameraProvider private constructor(private val cameraManager: CameraManager) {
    private val bound = ArrayList<UseCase>()

    /** Binds the use cases to the first camera facing the selector's way; throws if there is none. */
    fun bindToLifecycle(lifecycleOwner: Any, cameraSelector: CameraSelector, vararg useCases: UseCase): Camera {
        // lifecycleOwner is ignored here; the library opens and closes the camera as that owner
        // starts and stops.
        for (id in cameraManager.cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == cameraSelector.lensFacing) {
                val camera = Camera(cameraManager, id, characteristics)
                for (useCase in useCases) {
                    useCase.camera = camera
                    bound.add(useCase)
                }
                return camera
            }
        }
        throw IllegalArgumentException("No available camera can be found")
    }

    fun unbindAll() {
        for (useCase in bound) {
            useCase.camera = null
        }
        bound.clear()
    }

    companion object {
        /** The provider, as a future already done. */
        @JvmStatic
        fun getInstance(context: Context): ObservableFuture =
            FutureOps.immediateFuture(ProcessCameraProvider(context.getSystemService(CameraManager::class.java)!!))
    }
}
