package app.core

import app.camera.CameraState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun BeaconStartCoroutine(scope: CameraState, bleContext: CameraHardware): Any? {
    // Runs SetTorchContinuation on the IO dispatcher and returns its result.
    return withContext(
        Dispatchers.IO,
        SetTorchContinuation(scope, bleContext)
    )
}
