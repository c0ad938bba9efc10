package edu.mit.octostudio

import android.content.Context
import android.os.Vibrator
import android.view.Surface
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class MotionSpeechTest {
    private val host = Host().also { it.start() }
    private fun show(tag: String, l: List<String>) = println("$tag " + l.map { it.take(160) })

    @Test fun explore() {
        show("M1", host.step("cmd startMotion"))
        show("M2", host.step("wait 250"))
        show("M3", host.step("sensor accel 5 0 5"))
        show("M4", host.step("wait 120"))
        show("M5", host.step("sensor accel 0 0 20"))
        show("M6", host.step("sensor accel 0 0 40"))
        show("M7", host.step("sensor magnet 0 0 0"))
        show("M8", host.step("sensor magnet 0 0 2000"))
        show("M9", host.step("sensor magnet 0 0 4000"))
        println("disp " + host.activity.getDisplayRotation())
        println("stopM " + host.request("stopMotion"))
        show("M10", host.step("wait 250"))
        println("vib " + host.request("vibrate", """{"id":"v1","type":"double"}"""))
        val v = shadowOf(host.context.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator)
        println("vib pattern " + v.pattern?.toList() + " ms " + v.milliseconds + " " + v.isVibrating)
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            var n = 0
            override fun readInShortArray(a: ShortArray, o: Int, s: Int, b: Boolean): Int { Thread.sleep(5); n++; for (i in 0 until s) a[o + i] = n.toShort(); return s }
        })
        println("mic " + host.request("startMic", "rec"))
        show("MIC", host.step("wait 150").take(3))
        println("stopMic " + host.request("stopMic"))
        val f = java.io.File(host.context.filesDir, "rec.wav")
        println("wav " + f.length() + " " + f.readBytes().take(48))
        println("speak " + host.request("speak", """{"text":"hi","lan":"en","rate":0,"freq":2}"""))
        val tts = ShadowTextToSpeech.getLastTextToSpeechInstance()
        println("synth " + shadowOf(tts).lastSynthesizeToFile + " " + shadowOf(tts).lastSynthesizeToFileText)
        println("params " + org.robolectric.util.ReflectionHelpers.getField<Any>(tts, "mParams"))
        show("S1", host.step("speechdone utterance0"))
        shadowOf(host.activity.handlerRegistry.soundPool).notifyPathLoaded(shadowOf(tts).lastSynthesizeToFile.path, true)
        show("S2", host.step("wait 0"))
        show("S3", host.step("wait 1100"))
        show("S4", host.step("speechdone utterance0"))
        show("S5", host.step("wait 1100"))
        println("speak2 " + host.request("speak", """{"text":"hi","lan":"en","rate":3,"freq":2}"""))
        println("stop " + host.step("cmd stopSpeech utterance0"))
        println("stopall " + host.request("stopAllSpeech"))
    }
}
