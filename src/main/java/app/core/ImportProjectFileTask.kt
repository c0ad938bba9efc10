/*
 * Copies the content behind a URI into the app's files directory, named after the last segment of
 * the URI path. Returns that file name, or "error" when the URI has no path.
 */
package app.core

import android.content.Context
import android.net.Uri
import util.NativeUtils.readUrl
import util.NativeUtils.writeFile
import java.io.File

suspend fun importProjectFile(uri: Uri, context: Context): String {
    val filePath = uri.path ?: return "error"
    var file: File? = File(filePath)
    if (file != null) {
        val content = readUrl(uri.toString(), context)
        file = File(context.filesDir, file.name)
        writeFile(file, content)
        return file.name
    }
    return "error"
}
