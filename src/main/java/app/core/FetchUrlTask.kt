/*
 * Reads the URL with readUrl and passes the bytes, decoded as UTF-8 text, to the callback.
 */
package app.core

import bridge.NativeRequest
import util.NativeUtils.readUrl
import edu.mit.octostudio.MainActivity

suspend fun fetchUrlTask(url: String, activity: MainActivity, callback: NativeRequest) {
    val result = readUrl(url, activity.applicationContext)
    callback.onResult(result.decodeToString())
}
