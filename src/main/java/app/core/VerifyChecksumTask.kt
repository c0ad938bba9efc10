/*
 * Reads the resource named by md5 with readUrl and passes its UTF-8 decoded text to the callback.
 */
package app.core

import bridge.NativeRequest
import util.NativeUtils.readUrl
import edu.mit.octostudio.MainActivity

suspend fun verifyChecksumTask(md5: String, activity: MainActivity, callback: NativeRequest) {
    val result = readUrl(md5, activity.applicationContext)
    callback.onResult(result.decodeToString())
}
