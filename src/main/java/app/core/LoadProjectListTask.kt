/*
 * Builds the project list through FetchJsonTask on the Default dispatcher and passes its string
 * form to the callback.
 */
package app.core

import bridge.NativeRequest
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun loadProjectListTask(activity: MainActivity, callback: NativeRequest) {
    val projects = withContext(Dispatchers.Default) {
        FetchJsonTask(activity)
    }
    callback.onResult(projects.toString())
}
