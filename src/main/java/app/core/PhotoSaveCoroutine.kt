/*
 * Wraps the photo file as a file Uri and runs ImageImporter on the IO dispatcher with the camera
 * service's content resolver. The returned path, with ".png" appended, goes to the callback.
 */
package app.core

import android.content.Context
import android.net.Uri
import camera.CameraService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.io.File

suspend fun PhotoSaveCoroutine(photo: File, cameraService: CameraService, callback: StringCallbackRouter) {
    val uri = Uri.fromFile(photo)
    val context = cameraService.context as Context
    val resolver = context.contentResolver
    
    val finalPath = withContext(
        Dispatchers.IO,
        ImageImporter(uri, resolver, context, null) as suspend CoroutineScope.() -> Any?
    ) as String?
    
    val result = finalPath + ".png"
    callback.invoke(result)
}
