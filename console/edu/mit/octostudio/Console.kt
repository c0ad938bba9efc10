/*
 * Runs the app under Robolectric and drives it from a script file given by the "script" system
 * property, printing what the app sends back. RecordingWebView shadows WebView and appends every
 * URL the app loads into it to the shared Host.loaded list. Host.start registers sensors and a
 * silent microphone, launches SplashScreen and builds MainActivity from the intent it starts.
 * After that, each script line goes to Host.step, which acts on the app, runs due main-looper work
 * and calls collect. collect drains Host.loaded, the newly started intents and the new log lines
 * with app tags.
 */
package edu.mit.octostudio

import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorManager
import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Looper
import android.view.accessibility.AccessibilityManager
import android.webkit.WebView
import app.core.JsBridge
import java.io.File
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowAudioRecord
import org.robolectric.shadows.ShadowCameraCharacteristics
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowTextToSpeech
import org.robolectric.shadows.ShadowWebView

/** Keeps every URL the app loads into its WebView: the answers and events it sends to the page. */
@Implements(WebView::class)
class RecordingWebView : ShadowWebView() {
    /**
     * The last loaded URL that was not a javascript: URL; null until the first such load.
     */
    private var page: String? = null

    @Implementation
    override fun loadUrl(url: String) {
        // The parent shadow records the load first, so its own bookkeeping still sees every URL.
        super.loadUrl(url)
        // javascript: URLs are answers and events run inside the current page, so they leave the
        // page address as it was.
        if (!url.startsWith("javascript:")) page = url
        // Every URL goes to the shared list, javascript: ones included, and Host.collect drains it
        // as "page:" lines.
        Host.loaded.add(url)
    }

    /** As a real WebView, the page's address: javascript: URLs run in the page and don't replace it. */
    @Implementation
    override fun getUrl(): String? = page

    /**
     * Kept in the companion because the WebView method it shadows is static and has no instance to
     * store into.
     */
    companion object {
        /** What the app last set for remote debugging of its WebViews. */
        var debugging: Boolean? = null

        @JvmStatic
        @Implementation
        @Suppress("ACCIDENTAL_OVERRIDE")
        fun setWebContentsDebuggingEnabled(enabled: Boolean) {
            debugging = enabled
        }
    }
}

/**
 * The host's part, as Android would do it: starts the launcher, follows its intent to MainActivity and
 * then plays steps (one per line, see README) against the running app, printing what comes back.
 */
class Host {
    companion object {
        /**
         * A synchronized list: adds and collect's read-and-clear share the list's own lock, so no
         * URL is lost or reported twice.
         */
        val loaded: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())
        /**
         * Only log entries with one of these tags are reported by collect.
         */
        val appTags = setOf("NativeHandler", "WebViewAssetLoader")
    }

    val context: Context = RuntimeEnvironment.getApplication()
    lateinit var controller: ActivityController<MainActivity>
    val activity: MainActivity get() = controller.get()
    /**
     * Counts the bridge commands sent, giving callback ids cb1, cb2 and so on; request predicts
     * the next id from it.
     */
    private var callbacks = 0
    /**
     * How many ShadowLog entries were already looked at, so each log line is reported once.
     */
    private var logsSeen = 0

    /** Launches SplashScreen, follows the intent it starts, and returns the lines printed. */
    fun start(): List<String> {
        // Makes Log.isLoggable answer true at DEBUG for this tag, so the app's debug lines for it
        // are written.
        ShadowLog.setLoggable("NativeHandler", android.util.Log.DEBUG)
        val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Registers these five sensor types so getDefaultSensor finds them; the "sensor" step
        // depends on this.
        for (type in intArrayOf(Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD, Sensor.TYPE_GYROSCOPE, Sensor.TYPE_GRAVITY, Sensor.TYPE_ROTATION_VECTOR)) {
            shadowOf(sensors).addSensor(ShadowSensor.newInstance(type))
        }
        // The microphone: silence, delivered in real time at 44.1 kHz.
        ShadowAudioRecord.setSource(object : ShadowAudioRecord.AudioRecordSource {
            // The sleep length matches the sample count at 44.1 kHz: 4410 shorts take 100 ms, and
            // fewer than 45 round down to 0 ms.
            override fun readInShortArray(buffer: ShortArray, offset: Int, size: Int, blocking: Boolean): Int {
                Thread.sleep(size * 1000L / 44100)
                // Reports the whole request as read and leaves the buffer's contents as they were.
                return size
            }
        })
        // setup() takes the splash screen through create, start and resume.
        val splash = Robolectric.buildActivity(SplashScreen::class.java).setup().get()
        var next: Intent? = null
        // Polls up to 300 times with 10 ms between tries, about 3 s; if nothing starts,
        // MainActivity is built with a null intent.
        for (i in 0 until 300) {
            next = shadowOf(splash).nextStartedActivity
            if (next != null) break
            pass(10)
        }
        // The intent line comes first, ahead of what MainActivity sent during its own setup.
        val out = mutableListOf("intent: $next")
        controller = Robolectric.buildActivity(MainActivity::class.java, next).setup()
        return out + collect()
    }

    /** Runs one script line and returns what the app sent back meanwhile. */
    fun step(line: String): List<String> {
        // With limit 3 the third word keeps the rest of the line, spaces included: "sensor accel 0
        // 9.8 0" gives ["sensor", "accel", "0 9.8 0"].
        val words = line.trim().split(Regex("\\s+"), limit = 3)
        val arg = words.getOrElse(1) { "" }
        when (words[0]) {
            "cmd" -> {
                // Calls the bridge object the page sees as NativeHandler directly; the prefix
                // increment makes the first command's callback id cb1.
                val bridge = shadowOf(activity.webView).getJavascriptInterface("NativeHandler") as JsBridge
                bridge.command(arg, words.getOrElse(2) { "" }, "cb${++callbacks}")
            }
            "view" -> controller.newIntent(Intent(Intent.ACTION_VIEW, Uri.parse(arg)))
            "permission" -> {
                // Answers the most recent permission request; every permission in it gets the same
                // result.
                val asked = shadowOf(activity).lastRequestedPermission
                val granted = arg == "grant"
                // Granting also grants in the application shadow, so later permission checks pass
                // as well.
                if (granted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*asked.requestedPermissions)
                val results = IntArray(asked.requestedPermissions.size) {
                    if (granted) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
                }
                // As Activity.dispatchRequestPermissionsResult: the prompt is closed, so a later request opens a new one.
                org.robolectric.util.ReflectionHelpers.setField(activity, "mHasCurrentPermissionsRequest", false)
                // The results array is as long as the list of permissions asked, as the callback
                // expects.
                activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, results)
            }
            "result" -> {
                // Answers the next activity started for a result. Any word other than "ok" gives
                // RESULT_CANCELED, and only "ok" with a third word attaches that Uri as data.
                val started = shadowOf(activity).nextStartedActivityForResult
                val data = if (arg == "ok" && words.size > 2) Intent().setData(Uri.parse(words[2])) else null
                shadowOf(activity).receiveResult(started.intent, if (arg == "ok") Activity.RESULT_OK else Activity.RESULT_CANCELED, data)
            }
            "wait" -> pass(arg.toLong())
            "back" -> activity.onBackPressed()
            "click" -> activity.findViewById<android.view.View>(activity.resources.getIdentifier(arg, "id", activity.packageName))!!.performClick()
            "webview" -> {
                // Sets the WebView package version the app will see, then recreates the activity
                // so it reads the version again.
                ShadowWebView.setCurrentWebViewPackage(android.content.pm.PackageInfo().apply { packageName = "com.android.webview"; versionName = arg })
                // recreate returns a new controller, so the field is replaced and later steps act
                // on the new activity.
                controller = controller.recreate()
            }
            "pause" -> controller.pause()
            "resume" -> controller.resume()
            "restart" -> controller = controller.recreate()
            "rotate" -> {
                // Any word other than "landscape" selects portrait; the "+" adds the qualifier to
                // the current ones.
                RuntimeEnvironment.setQualifiers(if (arg == "landscape") "+land" else "+port")
                // Delivers the updated configuration to the running activity.
                controller.configurationChange(context.resources.configuration)
            }
            "screenreader" -> {
                // Touch exploration and the enabled flag are switched together; any word other
                // than "on" turns both off.
                val manager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                shadowOf(manager).setTouchExplorationEnabled(arg == "on")
                shadowOf(manager).setEnabled(arg == "on")
            }
            "bluetooth" -> shadowOf((context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter)
                .setState(if (arg == "on") BluetoothAdapter.STATE_ON else BluetoothAdapter.STATE_OFF)
            "camera" -> {
                // Each step adds one more camera to whatever is already there.
                val manager = context.getSystemService(Context.CAMERA_SERVICE) as CameraManager
                val characteristics = ShadowCameraCharacteristics.newCameraCharacteristics()
                // The characteristics object can't be filled through its public API, so its values
                // are set through the shadow.
                val shadow = Shadow.extract<ShadowCameraCharacteristics>(characteristics)
                shadow.set(CameraCharacteristics.LENS_FACING,
                    if (arg == "front") CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK)
                // The third word "flash" marks the camera as having a flash; anything else, or
                // nothing, means no flash.
                shadow.set(CameraCharacteristics.FLASH_INFO_AVAILABLE, words.getOrElse(2) { "" } == "flash")
                // The id is the current camera count, so the first added camera is "0" and the
                // next "1".
                shadowOf(manager).addCamera(manager.cameraIdList.size.toString(), characteristics)
            }
            "sensor" -> {
                val sensors = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
                // Maps the short names to sensor types; getValue throws for a name not in the map.
                val type = mapOf("accel" to Sensor.TYPE_ACCELEROMETER, "magnet" to Sensor.TYPE_MAGNETIC_FIELD,
                    "gyro" to Sensor.TYPE_GYROSCOPE, "gravity" to Sensor.TYPE_GRAVITY, "rotation" to Sensor.TYPE_ROTATION_VECTOR).getValue(arg)
                // The third word holds the values separated by spaces: "0.1 0 0" becomes [0.1,
                // 0.0, 0.0].
                val values = words.getOrElse(2) { "" }.split(Regex("\\s+")).map { it.toFloat() }.toFloatArray()
                // The !! relies on start having registered this sensor type.
                val sensor = sensors.getDefaultSensor(type)!!
                // Sends the event straight to the listeners registered for this sensor, stamped
                // with the current time.
                shadowOf(sensors).sendSensorEventToListeners(
                    SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).setTimestamp(System.nanoTime()).build(), sensor)
            }
            "beacon" -> {
                // The argument is hex with two digits per byte: "0a1b" gives the bytes 0x0a and
                // 0x1b.
                val packet = arg.chunked(2).map { it.toInt(16).toByte() }.toByteArray()
                // An advertisement carrying the packet as service data under the app's beacon uuid.
                val uuid = activity.bleService.beaconUuid.uuid
                // Holds one advertising structure: a length byte, a type byte, a 16-byte uuid and
                // the packet.
                val record = ByteArray(2 + 16 + packet.size)
                // The length counts the type byte, the uuid and the packet, but not itself: a
                // 2-byte packet gives 19 in a 20-byte record.
                record[0] = (1 + 16 + packet.size).toByte()
                // Type 0x21 is service data with a 128-bit uuid, so the parser files the packet
                // under that uuid.
                record[1] = 0x21
                val msb = uuid.mostSignificantBits; val lsb = uuid.leastSignificantBits
                // The uuid goes in low byte first: the low 8 bytes (lsb) fill indices 2 to 9, the
                // high 8 bytes (msb) fill 10 to 17.
                for (i in 0 until 8) { record[2 + i] = (lsb shr (8 * i)).toByte(); record[10 + i] = (msb shr (8 * i)).toByte() }
                // The packet fills the rest of the record, starting at index 18.
                packet.copyInto(record, 18)
                // No device is given; the result carries the parsed record, an RSSI of -50 and the
                // current time.
                val result = ScanResult(null, ScanRecord.parseFromBytes(record), -50, System.nanoTime())
                val adapter = (context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
                // Callback type 1 reports the result as a match for all filters, and every scanner
                // callback registered at the time receives it.
                for (callback in shadowOf(adapter.bluetoothLeScanner).scanCallbacks) callback.onScanResult(1, result)
            }
            "speechdone" -> {
                // Ends the utterance named by the argument on the last TextToSpeech instance made.
                val tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance())
                tts.utteranceProgressListener.onDone(arg)
                // Runs what onDone posted to the main looper before the sound pool is told about
                // the file.
                pass(0)
                // The device's sound pool then finishes loading the synthesized file, if it was asked to load it.
                tts.lastSynthesizeToFile?.let { runCatching { shadowOf(activity.audioHost.soundPool).notifyPathLoaded(it.path, true) } }
            }
            else -> return listOf("unknown step: $line")
        }
        // Every step that got past the when ends here: due main-looper work runs and what came
        // back is collected.
        pass(0)
        return collect()
    }

    /** Sends one bridge command and returns the page's answer to it, waiting up to [waitMs]; null if none came. */
    fun request(cmd: String, data: String = "", waitMs: Long = 2000): String? {
        // Predicts the id that step's cmd will use: the counter is incremented just before the
        // call.
        val id = "cb${callbacks + 1}"
        val seen = step("cmd $cmd $data").toMutableList()
        var waited = 0L
        while (true) {
            for (line in seen) {
                // Looks for the page event named by the id; group 1 is the JSON text of res, e.g.
                // ...res: "OK" } })) gives the group "OK" with its quotes.
                val match = Regex("""CustomEvent\("$id", \{ detail: \{ res: (.*) \} \}\)\)$""").find(line)
                // JSONTokener decodes the JSON string literal, so the answer must be a JSON
                // string.
                if (match != null) return org.json.JSONTokener(match.groupValues[1]).nextValue() as String
            }
            // The check runs before any wait, so a waitMs of 0 looks once; the default 2000 allows
            // up to 100 polls of 20 ms.
            if (waited >= waitMs) return null
            pass(20); waited += 20
            seen.addAll(collect())
        }
    }

    /** Lets [ms] milliseconds pass on the clock and in real time, running what falls due on the main looper. */
    fun pass(ms: Long) {
        var left = ms
        do {
            // Time passes in slices of at most 10 ms: pass(25) runs 10, 10 and then 5.
            val slice = minOf(left, 10L)
            // Sleeping first keeps real time in step with the looper clock, for work running on
            // other threads.
            if (slice > 0) Thread.sleep(slice)
            // A zero slice still runs what is already due without moving the clock, which is what
            // pass(0) relies on.
            shadowOf(Looper.getMainLooper()).idleFor(slice, TimeUnit.MILLISECONDS)
            left -= slice
        } while (left > 0)
    }

    /** The page's answers and events, the intents started and the app's log lines since the last call. */
    fun collect(): List<String> {
        val out = mutableListOf<String>()
        // Holds the list's lock for both the read and the clear, so a URL added meanwhile waits
        // for the next call.
        synchronized(loaded) { loaded.forEach { out.add("page: $it") }; loaded.clear() }
        // Before start has built the controller, reading activity would throw, so intents are
        // skipped then.
        if (::controller.isInitialized) {
            // Each call removes one started intent, so the loop drains them all and stops at the
            // first null.
            while (true) { out.add("intent: " + (shadowOf(activity).nextStartedActivity ?: break)) }
        }
        // Only entries past logsSeen are new; this relies on the log list only growing in order.
        val logs = ShadowLog.getLogs()
        for (item in logs.drop(logsSeen)) if (item.tag in appTags) out.add("log: ${item.tag}: ${item.msg}")
        logsSeen = logs.size
        return out
    }
}

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class Console {
    @Test
    fun run() {
        // Without a "script" property the test returns at once and does nothing.
        val script = System.getProperty("script") ?: return
        val host = Host()
        host.start().forEach(::println)
        for (line in File(script).readLines()) {
            // Blank lines and lines starting with # are skipped; each other line is echoed with ">
            // " and its results indented two spaces.
            if (line.isBlank() || line.startsWith("#")) continue
            println("> $line")
            host.step(line).forEach { println("  $it") }
        }
    }
}
