/*
 * Turns messages posted from other threads into calls on MainActivity on the looper it is given.
 * Most cases forward one Bundle field to the page through callNativeMessage under a fixed event
 * name.
 */
package messaging

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import bridge.NativeRequest
import edu.mit.octostudio.MainActivity
import org.json.JSONArray

/** Routes the app's messages (see what) on the main looper to MainActivity and the page. */
class MainHandler(val activity: MainActivity, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        val data = msg.data
        when (msg.what) {
            // Missing Bundle strings become empty strings, so a NativeRequest is built even from
            // an incomplete message.
            1 -> activity.handleNativeCommand(
                NativeRequest(activity, data.getString("cmd") ?: "", data.getString("data") ?: "", data.getString("callbackId") ?: "")
            )
            2 -> {
                activity.webView?.visibility = View.VISIBLE
                activity.callNativeMessage("SPLASH_CLOSED", "")
            }
            3 -> activity.callNativeMessage("MOTION_TILT", data.getString("data") ?: "")
            4 -> {
                // Each byte pair is a little-endian 16-bit sample: 0x34, 0x12 give 4660, and 0x00,
                // 0x80 give -32768 after the Short conversion; an odd trailing byte is dropped.
                val bytes = data.getByteArray("samples") ?: ByteArray(0)
                val samples = JSONArray()
                for (i in 0 until bytes.size / 2) {
                    samples.put(((bytes[2 * i + 1].toInt() shl 8) or (bytes[2 * i].toInt() and 255)).toShort().toInt())
                }
                activity.callNativeMessage("MIC_SAMPLES", samples.toString())
            }
            5 -> activity.callNativeMessage("SPEECH_UTTERANCE_FINISHED", data.getString("id") ?: "")
            6 -> activity.callNativeMessage("BEACON_MESSAGE", data.getInt("msg").toString())
            8 -> activity.callNativeMessage("MOTION_FACE", data.getInt("direction").toString())
            9 -> activity.callNativeMessage("MOTION_STRENGTH", data.getInt("strength").toString())
            // Any other what value, including 7, is ignored.
            10 -> activity.callNativeMessage("MOTION_SHAKE", "")
        }
    }
}
