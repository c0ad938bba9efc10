package app.core

import bridge.NativeRequest
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun copyAssetTask(name: String, content: String, activity: MainActivity, callback: NativeRequest) {
    withContext(Dispatchers.IO) {
        CopyAssetFileTask(name, content, activity.applicationContext)
    }
    // "OK" is reported only after the copy returns. An exception skips the callback entirely.
    callback.onResult("OK")
}
