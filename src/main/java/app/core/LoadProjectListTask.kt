package app.core

import app.bridge.ResultCallback
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadProjectListTask(activity: MainActivity, callback: ResultCallback) {
    // Runs on the Default dispatcher. The result reaches the callback only as its toString form.
    val returnObj = withContext(Dispatchers.Default) {
        FetchJsonTask(activity)
    }
    callback.onResult(returnObj.toString())
}
