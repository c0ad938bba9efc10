package app.core

import android.content.Context
import java.io.File

/** Copies the asset at assetPath into filesDir under name. */
fun CopyAssetFileTask(name: String, assetPath: String, context: Context) {
    // Overwrites any file of that name; both streams close even if the copy fails.
    context.assets.open(assetPath).use { input ->
        File(context.filesDir, name).outputStream().use { input.copyTo(it) }
    }
}
