package audio

import android.media.AudioFormat
import android.media.AudioRecord
import android.media.MediaRecorder
import android.os.Handler
import app.core.TaskRunner
import edu.mit.octostudio.MainActivity
import java.io.File
import java.io.RandomAccessFile
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.concurrent.thread

/**
 * Records the microphone into a WAV file in filesDir. TaskRunner kind 1 is the recording loop: it
 * runs on its own thread while isRecording is set, writes the samples to file and posts them to
 * handler (what=4). stop fixes the header's sizes once the loop has closed the file.
 */
class MicService {
    lateinit var activity: MainActivity
    lateinit var handler: Handler
    lateinit var isRecording: AtomicBoolean
    @JvmField var recorder: AudioRecord? = null
    @JvmField var file: File? = null
    private var worker: Thread? = null

    fun start(filename: String) {
        val bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT)
        val audioRecord = AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize)
        recorder = audioRecord
        audioRecord.startRecording()
        isRecording.set(true)
        val loop = TaskRunner(this, filename, 1)
        worker = thread(name = "mic") { loop.invoke() }
    }

    fun stop() {
        // getAndSet lets only one stop run: a second call, or one before start, returns here.
        if (!isRecording.getAndSet(false)) return
        // Waits for the loop to see isRecording cleared and close the file before the recorder is
        // released and the header patched.
        worker?.join()
        worker = null
        recorder?.stop()
        recorder?.release()
        recorder = null
        val wav = file ?: return
        // The RIFF size counts everything after its own field; the data size only the samples.
        RandomAccessFile(wav, "rw").use {
            val length = it.length()
            it.seek(4)
            // Offsets 4 and 40 are the size fields of the 44-byte WAV header. Example: a
            // 1,044-byte file gets RIFF size 1,036 and data size 1,000.
            it.write(littleEndian((length - 8).toInt()))
            it.seek(40)
            it.write(littleEndian((length - 44).toInt()))
        }
    }

    /**
     * Low byte first, the order RIFF sizes are stored in.
     */
    private fun littleEndian(value: Int) =
        byteArrayOf(value.toByte(), (value shr 8).toByte(), (value shr 16).toByte(), (value shr 24).toByte())

    companion object {
        /** Mono 16-bit samples at this rate; NativeUtils.writeHeader writes the same format. */
        const val SAMPLE_RATE = 44100
    }
}
