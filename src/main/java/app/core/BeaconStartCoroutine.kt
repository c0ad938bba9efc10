/*
 * Runs a SetTorchContinuation for the given camera service and hardware on the IO dispatcher, and
 * suspends until it returns.
 */
package app.core

import camera.CameraService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun switchTorch(cameraService: CameraService, camera: CameraHardware): Any? {
    return withContext(
        Dispatchers.IO,
        SetTorchContinuation(cameraService, camera, null) as suspend CoroutineScope.() -> Any?
    )
}
