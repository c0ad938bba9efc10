package bridge

import edu.mit.octostudio.MainActivity

/**
 * One request from the page (NativeHandler.command) and its single answer, sent back to the page
 * under the request's callbackId.
 */
class NativeRequest(
    @JvmField val activity: MainActivity,
    @JvmField val command: String,
    @JvmField val payload: String,
    @JvmField val callbackId: String,
) {
    private var answered = false

    fun payload(): String = payload

    fun respond(value: String) {
        // Only the first respond reaches the page; later calls, from any thread, return here.
        synchronized(this) {
            if (answered) return
            answered = true
        }
        // The event is always dispatched on the UI thread, whatever thread responds.
        activity.runOnUiThread { activity.dispatchBrowserEvent(callbackId, value) }
    }

    fun onResult(value: String) = respond(value)

    fun complete(value: String) = respond(value)

    companion object {
        @JvmStatic
        fun acknowledge(request: NativeRequest) = request.respond("")
    }
}
