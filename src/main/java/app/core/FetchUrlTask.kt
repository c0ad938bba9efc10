package app.core

import app.bridge.ResultCallback
import app.util.readUrl
import edu.mit.octostudio.MainActivity

suspend fun fetchUrlTask(url: String, activity: MainActivity, callback: ResultCallback) {
    // No dispatcher switch here. readUrl runs in the caller's context.
    val result = readUrl(url, activity.applicationContext)
    callback.onResult(result)
}
