/*
 * Imports the project file on the IO dispatcher, then sends the resulting file name or "error" to
 * the page as an osImportProject browser event.
 */
package app.core

import android.net.Uri
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun importProjectTask(uri: Uri, activity: MainActivity) {
    val result = withContext(Dispatchers.IO) {
        importProjectFile(uri, activity.applicationContext)
    }
    activity.dispatchBrowserEvent("osImportProject", result)
}
