/*
 * Constructs CopyAssetFileTask with the name, asset path and application context on the IO
 * dispatcher, and reports "OK" only after that returns.
 */
package app.core

import bridge.NativeRequest
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyAssetTask(name: String, assetPath: String, activity: MainActivity, callback: NativeRequest) {
    withContext(Dispatchers.IO) {
        CopyAssetFileTask(name, assetPath, activity.applicationContext)
    }
    callback.onResult("OK")
}
