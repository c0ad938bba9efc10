/*
 * Exercises the motion, microphone, vibration and speech calls of the page bridge by feeding
 * sensor readings, display rotations, recorded audio and speech-done events through Host and
 * reading the page messages they cause. Some timing runs on the real clock, such as the 100 ms
 * tilt ticks and the microphone reads. Vibration and sound ends run on the shadow main looper's
 * clock, which idle advances without real waiting. The after-method stops the sensors and clears
 * the shadow audio source so one test's devices do not reach the next.
 */
package edu.mit.octostudio

import android.content.Context
import android.os.Bundle
import android.os.Looper
import android.os.Vibrator
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Locale
import java.util.concurrent.TimeUnit
import org.json.JSONArray
import org.json.JSONTokener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowDisplay
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class MotionSpeechTest {
    private val host = Host().also { it.start() }

    /** The values of the page messages of [type] among [lines]. */
    private fun sent(lines: List<String>, type: String) = lines.mapNotNull { line ->
        Regex("""handleNativeMessage\('$type', (.*)\)$""").find(line)?.let { JSONTokener(it.groupValues[1]).nextValue() as String }
    }
    /**
     * Runs the steps in order and joins the lines they return.
     */
    private fun feed(vararg steps: String) = steps.flatMap { host.step(it) }
    /** Runs what falls due on the main looper within [ms] of its clock only (no real wait). */
    private fun idle(ms: Long): List<String> {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS)
        return host.collect()
    }
    /**
     * Ten face-up readings of standard gravity on z; one batch is enough to report face up.
     */
    private val up = Array(10) { "sensor accel 0 0 9.80665" }

    /** The tilt timer is a real thread: left running it would post into the next test. */
    @After fun stopDevices() {
        host.activity.nativeSensors.stop()
        // Clearing the source keeps this test's fake microphone samples out of later tests.
        ShadowAudioRecord.clearSource()
    }

    @Test
    fun motionSendsTiltStrengthShakeAndFaceUntilStopped() {
        val start = System.nanoTime()
        val tilts = sent(feed("cmd startMotion", "wait 250"), "MOTION_TILT")
        // Ticks fall every 100 ms from the start, so the count may be off by one either way; the
        // first tilt is [0.0,0.0], sent before any reading.
        val ticks = (System.nanoTime() - start) / 100_000_000   // one every 100 ms from the start
        assertTrue("$ticks $tilts", tilts.size.toLong() in ticks - 1..ticks + 1 && tilts[0] == "[0.0,0.0]")
        host.step("sensor accel 5 0 5")
        // Equal x and z accelerations tilt about 45 degrees on the first axis; wait 150 lets at
        // least one tick send it.
        assertEquals("[45.003,0.0]", sent(host.step("wait 150"), "MOTION_TILT").last())
        // A single reading of 60 fires strength levels 0, 1 and 2 at once, and a magnetic jump
        // from 0 to 2000 fires one shake.
        assertEquals(listOf("0", "1", "2"), sent(host.step("sensor accel 0 0 60"), "MOTION_STRENGTH"))
        assertEquals(1, sent(feed("sensor magnet 0 0 0", "sensor magnet 0 0 2000"), "MOTION_SHAKE").size)
        // Face up reports -2 and face down -3.
        assertEquals(listOf("-2"), sent(feed(*up), "MOTION_FACE"))
        assertEquals(listOf("-3"), sent(feed(*Array(10) { "sensor accel 0 0 -9.80665" }), "MOTION_FACE"))
        assertEquals("", host.request("stopMotion"))
        // After stopMotion no tilt ticks are sent.
        assertEquals(listOf<String>(), sent(host.step("wait 250"), "MOTION_TILT"))
    }

    @Test
    fun thresholdsFireOncePerIntervalAndFaceOncePerBand() {
        host.step("cmd startMotion")
        // Within one interval each strength level and the shake fire once: 20 fires level 0, 40
        // adds only level 1, and of two magnetic jumps only the first shakes.
        val first = feed("sensor accel 0 0 20", "sensor accel 0 0 40", "sensor magnet 0 0 0", "sensor magnet 0 0 2000", "sensor magnet 0 0 4000")
        assertEquals(listOf("0", "1"), sent(first, "MOTION_STRENGTH"))   // 40 passes level 0 again within its interval
        assertEquals(1, sent(first, "MOTION_SHAKE").size)
        // After 1.1 s the intervals are over, so level 0 and a shake fire again.
        val later = feed("wait 1100", "sensor accel 0 0 20", "sensor magnet 0 0 6000")
        assertEquals(listOf("0"), sent(later, "MOTION_STRENGTH"))
        assertEquals(1, sent(later, "MOTION_SHAKE").size)
        // Twenty face-up readings still report -2 once; a lone reading of 5 between batches lets
        // face up be reported again.
        assertEquals(listOf("-2"), sent(feed(*up, *up), "MOTION_FACE"))
        assertEquals(listOf("-2"), sent(feed("sensor accel 0 0 5", *up), "MOTION_FACE"))
    }

    @Test
    fun tiltAxesFollowTheDisplayRotation() {
        // The same reading gives the tilt turned with the display: rotation 1 moves it to the
        // second axis, 2 and 3 negate the first and second.
        val expected = listOf("[45.003,0.0]", "[0.0,45.003]", "[-45.003,0.0]", "[0.0,-45.003]")
        for ((rotation, tilt) in expected.withIndex()) {
            shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(rotation)
            // startMotion is sent again after each rotation change, before the reading is fed.
            host.step("cmd startMotion")
            assertEquals(tilt, sent(feed("sensor accel 5 0 5", "wait 150"), "MOTION_TILT").last())
        }
        host.step("rotate landscape")   // a configuration change brings rotation 1
        // Without a new startMotion the tilt follows the new rotation.
        assertEquals(expected[1], sent(feed("sensor accel 5 0 5", "wait 150"), "MOTION_TILT").last())
    }

    @Test
    fun micRecordsAWavFileWithTheSamplesItSends() {
        var reads = 0
        // Each read fills its buffer with the read's number, so the file and the page messages can
        // be matched read by read.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(5)   // a device delivers 256 samples about every 6 ms
                buffer.fill((++reads).toShort(), offset, offset + size)
                return size
            }
        })
        val lines = feed("cmd startMic rec", "wait 150", "cmd stopMic")
        assertTrue(lines.any { it.contains("res: \"rec.wav\"") })
        val bytes = File(host.context.filesDir, "rec.wav").readBytes()
        val wav = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN)
        // WAV chunk ids sit at fixed offsets.
        assertEquals("RIFF WAVE fmt  data", listOf(0, 8, 12, 36).joinToString(" ") { String(bytes, it, 4) })
        // RIFF size is file size minus 8, fmt size 16, rate 44100, byte rate 88200 (44100 x 2
        // bytes), data size file size minus 44; so MicService.stop filled in the two sizes
        // writeHeader leaves at 0.
        assertEquals(listOf(bytes.size - 8, 16, 44100, 88200, bytes.size - 44), listOf(4, 16, 24, 28, 40).map { wav.getInt(it) })
        // PCM format 1, one channel, 2-byte frames, 16 bits.
        assertEquals(listOf(1, 1, 2, 16), listOf(20, 22, 32, 34).map { wav.getShort(it).toInt() })
        assertTrue(reads > 5)
        // Each read of 256 samples adds 512 bytes, so the data is exactly the samples read.
        assertEquals(44 + reads * 512, bytes.size)
        // The data is cut into 256-sample chunks, each reduced to its set of values.
        val written = (44 until bytes.size step 2).map { wav.getShort(it).toInt() }.chunked(256).map { it.toSet() }
        assertEquals((1..reads).map { setOf(it) }, written)   // read n gave 256 samples of value n
        // Each MIC_SAMPLES message is one read's 256 samples, in the same order as in the file.
        val page = sent(lines, "MIC_SAMPLES").map { JSONArray(it).let { a -> List(a.length()) { i -> a.getInt(i) } } }
        assertEquals(List(reads) { 256 }, page.map { it.size })
        assertEquals(written, page.map { it.toSet() })
    }

    @Test
    fun vibratePlaysTheNamedPatternAndAnswersWhenItEnds() {
        // No answer comes at once: it waits for the pattern to end.
        assertFalse(host.step("""cmd vibrate {"id":"v1","type":"double"}""").any { it.contains("res:") })
        val vibrator = shadowOf(host.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        // double plays 0, 150, 150, 150 ms, whose sum, 450, is the delay NativeUtils.vibrate posts
        // the callback with; 449 ms of looper time gives nothing, and the next 1 ms gives the
        // answer.
        assertEquals(listOf(0L, 150L, 150L, 150L), vibrator.pattern.toList())
        assertFalse(idle(449).any { it.contains("res:") })
        assertTrue(idle(1).any { it.contains("res: \"v1\"") })
    }

    @Test
    fun speakPlaysTheSynthesizedFileOnceLoadedAndReportsItsEnd() {
        // speak answers an utterance id at once, numbered from 0, and synthesizes to <id>.wav.
        assertEquals("utterance0", host.request("speak", """{"text":"hi","lan":"en","rate":1,"freq":1}"""))
        val file = File(host.context.filesDir, "utterance0.wav")
        val tts = shadowOf(host.activity.speechEngine.tts)
        assertEquals(file to "hi", tts.lastSynthesizeToFile to tts.lastSynthesizeToFileText)
        val pool = shadowOf(host.activity.audioHost.soundPool)
        // speechdone plays the file through the sound pool.
        host.step("speechdone utterance0")
        assertTrue(pool.wasPathPlayed(file.path))
        assertEquals(listOf<String>(), sent(idle(999), "SPEECH_UTTERANCE_FINISHED"))   // the sound lasts 1000 ms
        assertEquals(listOf("utterance0"), sent(idle(1), "SPEECH_UTTERANCE_FINISHED"))
        // The file is deleted once its end is reported.
        assertFalse(file.exists())
    }

    @Test
    fun rateAndPitchIndexesReusedIdAndStops() {
        val tts = host.activity.speechEngine.tts
        // Reads the rate and pitch TextToSpeech holds in its private mParams bundle.
        fun ratePitch() = ReflectionHelpers.getField<Bundle>(tts, "mParams").let { listOf(it.getInt("rate"), it.getInt("pitch")) }
        host.request("speak", """{"text":"a","lan":"fr","rate":0,"freq":2}""")
        // Rate index 0 sets 20 and freq index 2 sets pitch 200; lan fr selects Locale.FRENCH.
        assertEquals(listOf(20, 200), ratePitch())
        assertEquals(Locale.FRENCH, shadowOf(tts).currentLanguage)
        assertEquals("utterance1", host.request("speak", """{"text":"b","lan":"en","rate":2,"freq":0}"""))
        // Rate index 2 gives 350 and freq index 0 gives 50.
        assertEquals(listOf(350, 50), ratePitch())
        // An id already registered plays again at once with its stored sound and duration.
        val path = File(host.context.filesDir, "utterance0.wav").path
        val pool = shadowOf(host.activity.audioHost.soundPool)
        host.step("speechdone utterance0")
        // Reports the file loaded, then runs 1000 ms of looper time so the first play ends.
        pool.notifyPathLoaded(path, true)
        idle(1000)
        host.step("speechdone utterance0")
        // Two playbacks of one path: the second speechdone replayed the stored sound.
        assertEquals(2, pool.getPathPlaybacks(path).size)
        assertEquals(listOf("utterance0"), sent(idle(1000), "SPEECH_UTTERANCE_FINISHED"))
        // stopSpeech reports the end at once, also for an id never played (only logged).
        assertEquals(listOf("utterance0"), sent(host.step("cmd stopSpeech utterance0"), "SPEECH_UTTERANCE_FINISHED"))
        val unknown = host.step("cmd stopSpeech nothing")
        assertEquals(listOf("nothing"), sent(unknown, "SPEECH_UTTERANCE_FINISHED"))
        // NativeUtils.log writes with the NativeHandler tag, which the collected log line carries.
        assertTrue(unknown.contains("log: NativeHandler: Error stopping sound nothing"))
        // stopAllSpeech answers an empty string.
        assertEquals("", host.request("stopAllSpeech"))
    }
}
