package app.core

import android.content.Context
import java.io.File

/** Copies the asset at path content into filesDir under name. */
fun CopyAssetFileTask(name: String, content: String, context: Context) {
    context.assets.open(content).use { input ->
        File(context.filesDir, name).outputStream().use { input.copyTo(it) }
    }
}
