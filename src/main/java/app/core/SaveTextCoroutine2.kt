package app.core

import util.NativeUtils
import java.io.File

suspend fun SaveTextCoroutine2(file: File, text: String, callback: StatusForwarder) {
    // "OK" is reported only after writeToFile returns; if it throws, the callback never runs.
    NativeUtils.writeToFile(file, text)
    callback.invoke("OK")
}
