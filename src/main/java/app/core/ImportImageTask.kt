/*
 * Runs ImageImporter on the IO dispatcher to produce a name, then answers the pending photos
 * request with that name plus ".png" and clears it, so each request gets at most one answer.
 */
package app.core

import android.net.Uri
import state.ActivityState.photosRequest as pendingCallback
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importImageTask(uri: Uri, activity: MainActivity) {
    val resultName = withContext(Dispatchers.IO) {
        (ImageImporter(uri, activity.contentResolver, activity.applicationContext, null) as suspend CoroutineScope.() -> String).invoke(this)
    }
    if (pendingCallback != null) {
        pendingCallback!!.onResult(resultName + ".png")
    }
    pendingCallback = null
}
