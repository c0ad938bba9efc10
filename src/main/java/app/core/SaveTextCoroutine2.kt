package app.core

import app.util.CoroutineUtils
import java.io.File

suspend fun SaveTextCoroutine2(file: File, text: String, callback: StatusForwarder) {
    // "OK" is reported only after writeToFile returns; if it throws, the callback never runs.
    CoroutineUtils.writeToFile(file, text)
    callback.invoke("OK")
}
