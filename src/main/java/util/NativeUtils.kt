package util

import android.content.Context
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.VibrationEffect
import android.os.Vibrator
import android.util.Log
import app.core.VibrateCallback
import audio.MicService
import java.io.OutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import app.core.EncodedFileReader
import java.io.File
import java.io.IOException
import java.math.BigInteger
import java.net.URL
import java.security.MessageDigest
import app.core.StateMachineContinuation
import com.google.common.util.concurrent.ListenableFuture
import completion.PendingFuture
import completion.ResultCompleter
import concurrent.ObservableFuture
import futures.FutureOps
import futures.ResolverTask
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executor
import java.util.concurrent.Future
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.intercepted

/** The app's own helpers, one home for each. */
object NativeUtils {
    @JvmStatic
    fun log(message: String) {
        Log.d("NativeHandler", message)
    }

    /** Lower-case hex MD5 of the text's UTF-8 bytes, 32 digits. */
    @JvmStatic
    fun md5(text: String): String = md5(text.toByteArray())

    @JvmStatic
    fun md5(bytes: ByteArray): String =
        BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)).toString(16).padStart(32, '0')

    @JvmStatic
    fun round(value: Double): Long = Math.round(value)

    @JvmStatic
    fun round(value: Float): Int = Math.round(value)

    /** The bytes of a file in filesDir; empty when it is missing or the name leads outside. */
    @JvmStatic
    fun readFileBytes(context: Context, url: String): ByteArray {
        val file = fileInFilesDir(context, url)
        // A directory of that name also gives an empty array.
        return if (file != null && file.isFile) file.readBytes() else ByteArray(0)
    }

    /** Stores bytes in filesDir as "<md5>.<value>" when generateMD5, else as value; returns the name. */
    @JvmStatic
    fun saveBytes(context: Context, bytes: ByteArray, generateMD5: Boolean, value: String): String {
        val name = if (generateMD5) "${md5(bytes)}.$value" else value
        // A bad name is reported in the returned string rather than thrown, so callers must tell
        // it apart from a stored name.
        val file = fileInFilesDir(context, name) ?: return "Error invalid file name $name"
        file.writeBytes(bytes)
        return name
    }

    /** The bytes behind a content:// or file:// Uri (through the content resolver) or an http(s) URL. */
    @JvmStatic
    fun readUrl(url: String, context: Context): ByteArray {
        val uri = Uri.parse(url)
        // http(s) URLs are read directly and never pass through the content resolver.
        if (uri.scheme == "http" || uri.scheme == "https") return URL(url).readBytes()
        // A null stream from the resolver gives an empty array.
        return context.contentResolver.openInputStream(uri)?.use { it.readBytes() } ?: ByteArray(0)
    }

    @JvmStatic
    fun writeFile(file: File, content: ByteArray) = file.writeBytes(content)

    @JvmStatic
    fun writeToFile(file: File, text: String) = file.writeText(text)

    /** The file of that name inside filesDir, or null when the name leads outside it. */
    private fun fileInFilesDir(context: Context, name: String): File? =
        try {
            EncodedFileReader.resolveInside(context.filesDir, name)
        } catch (e: IOException) {
            null
        }

    /**
     * Vibrates with the named pattern ("short", "long", "double"; any other name is a plain
     * vibration) and posts callback to the main looper when the pattern is over.
     */
    @JvmStatic
    fun vibrate(pattern: String, context: Context, callback: VibrateCallback) {
        // Alternating off and on times in milliseconds, starting with an off time.
        val timings = when (pattern) {
            "short" -> longArrayOf(0, 100)
            "long" -> longArrayOf(0, 800)
            "double" -> longArrayOf(0, 150, 150, 150)
            else -> longArrayOf(0, 400)
        }
        val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // A repeat index of -1 plays the waveform once.
            vibrator.vibrate(VibrationEffect.createWaveform(timings, -1))
        } else {
            vibrator.vibrate(timings, -1)
        }
        // The callback fires after the whole pattern, e.g. 0+150+150+150 = 450 ms for "double".
        Handler(Looper.getMainLooper()).postDelayed(callback, timings.sum())
    }

    /**
     * Writes the 44-byte header of a mono 16-bit PCM WAV file at MicService.SAMPLE_RATE. Its RIFF
     * and data sizes are 0 here; MicService.stop fills them in once the samples are written.
     */
    @JvmStatic
    fun writeHeader(stream: OutputStream) {
        val header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN)
        header.put("RIFF".toByteArray()).putInt(0).put("WAVE".toByteArray())
        // fmt chunk size 16, format 1 (PCM), 1 channel.
        header.put("fmt ".toByteArray()).putInt(16).putShort(1).putShort(1)
        // Byte rate is the rate times 2 bytes per mono 16-bit frame (44100 gives 88200); block
        // align is 2.
        header.putInt(MicService.SAMPLE_RATE).putInt(MicService.SAMPLE_RATE * 2).putShort(2).putShort(16)
        header.put("data".toByteArray()).putInt(0)
        stream.write(header.array())
    }

    /**
     * Suspends until the future is done and gives its value (a failure throws its cause), in the
     * compiled form of `suspend fun awaitTask(future, executor)`. The first call adds a listener on
     * executor (null: the thread that completes the future) and suspends. The listener resumes
     * StateMachineContinuation with the done future; its invokeSuspend calls back here with the sign
     * bit of label set, and label 1 reads the future.
     */
    @JvmStatic
    fun awaitTask(future: ListenableFuture<*>?, executor: Executor?, continuation: Continuation<Any?>): Any? {
        // The sign bit marks a re-entry from invokeSuspend; subtracting it restores the real
        // label. Any other continuation is the caller's, so it gets wrapped.
        val state = if (continuation is StateMachineContinuation && (continuation.label and Int.MIN_VALUE) != 0) {
            continuation.label -= Int.MIN_VALUE
            continuation
        } else {
            StateMachineContinuation(continuation)
        }
        if (state.label == 0) {
            // A future that is already done gives its value without suspending.
            if (future!!.isDone) return doneValue(future)
            state.label = 1
            val resumed = state.intercepted()
            // With no executor, the listener runs inline on whichever thread completes the future.
            future.addListener({ resumed.resumeWith(Result.success(future)) }, executor ?: Executor { it.run() })
            return COROUTINE_SUSPENDED
        }
        // At label 1 the result is the future handed to resumeWith.
        return doneValue(state.result as Future<*>)
    }

    private fun doneValue(future: Future<*>): Any? =
        try {
            FutureOps.getUninterruptibly(future)
        } catch (e: ExecutionException) {
            // The caller sees the original failure; an ExecutionException without a cause is
            // rethrown as is.
            throw e.cause ?: e
        }

    /** A future that resolver completes through the ResultCompleter it is given. */
    @JvmStatic
    fun createFuture(resolver: ResolverTask): ObservableFuture {
        val future = PendingFuture()
        // The completer is attached before the future is returned, so the resolver may complete it
        // at once.
        resolver.attachCompleter(ResultCompleter(future))
        return future
    }
}
