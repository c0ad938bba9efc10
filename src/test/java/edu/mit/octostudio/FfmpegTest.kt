/*
 * Sends the page's ffmpeg requests, each a command name plus a JSON data value, and checks the
 * answers and their effects in filesDir, in the service's key store and in the shadow
 * TextToSpeech. Files written by one command are read by later ones in the same test. run executes
 * ffmpeg command lines whose output starts "ffmpeg version", so those calls get waits of 10 to 20
 * s. A GIF made from two PNG frames is checked by walking its block structure instead of decoding
 * it.
 */
package edu.mit.octostudio

import android.speech.tts.TextToSpeech
import android.util.Base64
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowTextToSpeech

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class FfmpegTest {
    private val host = Host().also { it.start() }
    private val files get() = host.context.filesDir

    /** The page's ffmpeg request: {"command": command, "data": data}; the answer. */
    private fun ffmpeg(command: String, data: String, waitMs: Long = 2000) =
        host.request("ffmpeg", """{"command":"$command","data":$data}""", waitMs)

    @Test fun setListKeepsListUnderKey() {
        // setList answers OK and keeps the list under its key in ffmpegService.store.
        assertEquals("OK", ffmpeg("setList", """{"key":"frames","values":["a.png","b.png"]}"""))
        assertEquals(listOf("a.png", "b.png"), host.activity.ffmpegService.store["frames"])
    }

    @Test fun writeTextWritesFile() {
        assertEquals("OK", ffmpeg("writeText", """{"file":"list.txt","text":"file 'a.png'\nduration 1"}"""))
        assertEquals("file 'a.png'\nduration 1", File(files, "list.txt").readText())
    }

    @Test fun writeFileAndReadFileCarryBytes() {
        // 300 bytes run through every byte value and wrap past 255, so the round trip covers every
        // value.
        val bytes = ByteArray(300) { it.toByte() }
        val b64 = Base64.encodeToString(bytes, Base64.NO_WRAP)
        assertEquals("OK", ffmpeg("writeFile", """{"file":"raw.bin","base64":"$b64"}"""))
        assertArrayEquals(bytes, File(files, "raw.bin").readBytes())
        assertArrayEquals(bytes, Base64.decode(ffmpeg("readFile", """{"file":"raw.bin"}"""), Base64.DEFAULT))
        // A missing file reads as an empty string, not an error.
        assertEquals("", ffmpeg("readFile", """{"file":"none.bin"}"""))
    }

    @Test fun speakSynthesizesToFileAndAnswersWhenDone() {
        // Sent as a step, not a request: the answer only comes once the synthesis is reported
        // done.
        host.step("""cmd ffmpeg {"command":"speak","data":{"id":"v1","text":"hello","language":"en","rate":1,"pitch":2}}""")
        val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance() as TextToSpeech)
        // The text is synthesized to <id>.wav in filesDir.
        assertEquals("hello", tts.lastSynthesizeToFileText)
        assertEquals(File(files, "v1.wav"), tts.lastSynthesizeToFile)
        // The answer may come with the speechdone step or within 50 ms after it, so both sets of
        // lines are searched.
        val done = host.step("speechdone v1") + host.also { it.pass(50) }.collect()
        assertTrue(done.toString(), done.any { it.endsWith("""{ detail: { res: "v1.wav" } }))""") })
    }

    @Test fun runAnswersReturnCodeAndOutput() {
        // A good run answers returnCode 0 with the tool's own output.
        val answer = JSONObject(ffmpeg("run", """{"command":"-hide_banner -version"}""", 10000)!!)
        assertEquals(0, answer.getInt("returnCode"))
        assertTrue(answer.getString("output").startsWith("ffmpeg version"))
    }

    @Test fun failuresAnsweredAsSuch() {
        // A failing command answers nonzero with output naming the missing input; bad base64 and
        // an unknown command answer text starting with Error.
        val failed = JSONObject(ffmpeg("run", """{"command":"-i missing.png out.gif"}""", 10000)!!)
        assertTrue(failed.getInt("returnCode") != 0)
        assertTrue(failed.getString("output"), failed.getString("output").contains("missing.png"))
        assertTrue(ffmpeg("writeFile", """{"file":"x.bin","base64":"*not base64*"}""")!!.startsWith("Error"))
        assertTrue(ffmpeg("noSuchJob", "{}")!!.startsWith("Error"))
    }

    @Test fun twoImagesMadeIntoGif() {
        for ((i, b64) in listOf(RED, BLUE).withIndex()) {
            // Frames are named f1.png and f2.png to match the f%d.png input pattern of the run.
            assertEquals("OK", ffmpeg("writeFile", """{"file":"f${i + 1}.png","base64":"$b64"}"""))
        }
        val run = JSONObject(ffmpeg("run", """{"command":"-y -framerate 2 -i f%d.png out.gif"}""", 20000)!!)
        // The run's output is the assertion message, so a failed run shows why.
        assertEquals(run.getString("output"), 0, run.getInt("returnCode"))
        val gif = Base64.decode(ffmpeg("readFile", """{"file":"out.gif"}"""), Base64.DEFAULT)
        assertEquals(2, gifFrames(gif))
    }

    /** The number of image descriptors in a GIF, walking its blocks. */
    private fun gifFrames(b: ByteArray): Int {
        // The GIF89a header is 6 bytes and the logical screen descriptor 7 more, so blocks start
        // at 13 plus the global color table, whose flags are at byte 10.
        assertEquals("GIF89a", String(b, 0, 6))
        // A set high bit in a packed flags byte means a color table of 3 shl (n + 1) bytes, n
        // being the low three bits: flags 0x81 gives 3 shl 2 = 12 bytes.
        fun table(flags: Int) = if (flags and 0x80 != 0) 3 shl ((flags and 7) + 1) else 0
        var i = 13 + table(b[10].toInt())
        // Data sub-blocks each start with their length; a zero length ends them and is stepped
        // over too.
        fun skipSubBlocks() { while (b[i].toInt() != 0) i += (b[i].toInt() and 0xff) + 1; i++ }
        var frames = 0
        // 0x3B is the trailer that ends the file.
        while (b[i].toInt() != 0x3B) {
            // 0x21 starts an extension: skip it and its label byte, then its sub-blocks.
            if (b[i].toInt() == 0x21) { i += 2; skipSubBlocks(); continue }
            assertEquals(0x2C, b[i].toInt())
            // Any other block must be an image descriptor, 0x2C; it counts as a frame, then the
            // walk steps past its 10 bytes, its local color table (flags at offset 9) and the
            // code-size byte to reach its image data sub-blocks.
            frames++
            i += 10 + table(b[i + 9].toInt()) + 1
            skipSubBlocks()
        }
        return frames
    }

    companion object {
        /** 2x2 PNG images, one red, one blue. */
        const val RED = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg=="
        const val BLUE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAD0lEQVR4nGNgYPgPRmAKABf2A/1+6zfzAAAAAElFTkSuQmCC"
    }
}
