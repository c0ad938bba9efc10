package app.core

import android.content.Context
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import media.command.CommandSession
import org.json.JSONObject
import java.io.File

/**
 * The page's "ffmpeg" request: command picks the job, data is a JSON object for it. File names
 * are relative to filesDir.
 *   setList   {"key": k, "values": ["a", ...]}   keeps the list under k in store; answers "OK"
 *   writeText {"file": name, "text": t}          writes t to the file; answers "OK"
 *   writeFile {"file": name, "base64": b}        writes the decoded bytes to the file; answers "OK"
 *   readFile  {"file": name}                     answers the file's bytes as base64 (empty if missing)
 *   speak     {"id": id, "text": t, "language": tag, "rate": 0..2, "pitch": 0..2}
 *                                                synthesizes t into id.wav, kept and not played;
 *                                                answers "id.wav" when it is written
 *   run       {"command": "-i a.png ... b.gif"}  runs ffmpeg with those arguments in filesDir;
 *                                                answers {"returnCode": n, "output": text}
 * Any other command, or a job that fails, is answered with a text starting "Error".
 */
class FfmpegService(@JvmField val context: Context, @JvmField val speechEngine: SpeechEngine) {
    @JvmField
    val store: MutableMap<String, List<String>> = HashMap()

    fun execute(command: String, data: String, reply: StringCallbackRouter) {
        // Answers posted on the main looper (FlashStatusHandler kind 1).
        val answer = FlashStatusHandler(this, 1, reply)
        // An exception in a job launched in this scope is answered as "Error: ..."; work outside
        // the scope does not get this.
        val scope = CoroutineScope(Dispatchers.IO + CoroutineExceptionHandler { _, e -> reply.invoke("Error: $e") })
        when (command) {
            "setList" -> {
                // Parsed on the calling thread, outside scope, so a JSON error here is thrown to
                // the caller instead of answered.
                val json = JSONObject(data)
                val values = json.getJSONArray("values")
                MapPutAction(this, json.getString("key"), List(values.length()) { values.getString(it) }, answer, "OK").invoke()
            }
            "writeText" -> scope.launch {
                val json = JSONObject(data)
                // Answers through StatusForwarder rather than answer.
                SaveTextCoroutine(File(context.filesDir, json.getString("file")), json.getString("text"), StatusForwarder(0, reply))
            }
            "writeFile" -> scope.launch {
                val json = JSONObject(data)
                val file = File(context.filesDir, json.getString("file"))
                // Writes on the IO dispatcher; "OK" is sent only after the write completes.
                withContext(Dispatchers.IO, Base64FileWriter(file, json.getString("base64"), null) as suspend CoroutineScope.() -> Unit)
                answer.invoke("OK")
            }
            "readFile" -> scope.launch {
                val name = JSONObject(data).getString("file")
                answer.invoke(withContext(Dispatchers.IO, EncodedFileReader(name, context, null) as suspend CoroutineScope.() -> String))
            }
            "speak" -> {
                val json = JSONObject(data)
                val id = json.getString("id")
                // A callback under the id replaces playback (TtsProgressListener.onDone).
                speechEngine.callbacks.put(id, { answer.invoke("$id.wav") })
                // Missing language, rate or pitch default to en, 1 and 1; rate and pitch are read
                // as whole numbers, so 1.5 becomes 1.
                speechEngine.speak(id, json.getString("text"), json.optString("language", "en"), json.optInt("rate", 1), json.optInt("pitch", 1))
            }
            "run" -> CommandSession.executeAsync(JSONObject(data).getString("command"), context.filesDir) { session ->
                answer.invoke(JSONObject().put("returnCode", session.returnCode).put("output", session.output).toString())
            }
            else -> reply.invoke("Error: unknown ffmpeg command $command")
        }
    }
}
