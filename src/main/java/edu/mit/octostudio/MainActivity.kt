/*
 * Hosts a WebView that loads the bundled web app and serves as the native end of a string-command
 * bridge. JavaScript calls reach uiHandler through JsBridge, and handleNativeCommand routes each
 * NativeRequest by name to camera, mic, BLE, speech, ffmpeg, database, file, share and
 * accessibility helpers. Each request is answered right away or later by the callback object it is
 * handed to. Results and events go back into the page through callNativeMessage and
 * dispatchBrowserEvent, which inject JavaScript. Orientation state is shared by
 * fullscreenRequested, the saved "isLandscape" preference and ActivityState.orientationRequest,
 * and a pending orientation request is answered in applyOrientation or in onConfigurationChanged.
 * Every lateinit property is assigned in onCreate, so the commands and later lifecycle callbacks
 * depend on it having run.
 */
package edu.mit.octostudio

import a11y.AccessibilityBridge
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import app.async.Launcher
import app.audio.AudioHost
import app.core.ActivityResultHandler
import app.core.BackPressHandler
import app.core.CopyRecordingTask
import app.core.DatabaseQueryTask
import app.core.DelayedHandlerTask
import app.core.DeviceInfoTask
import app.core.FfmpegService
import app.core.FileToBase64Task
import app.core.FullscreenVideoChromeClient
import app.core.JsBridge
import app.core.MigrationHelper
import app.core.OrientationSensor
import app.core.Permissions
import app.core.PointerMirrorTouchListener
import app.core.RectFrameDrawable
import app.core.StringCallbackRouter
import app.core.BleBeaconManager
import app.core.CameraInfoReporter
import app.core.VibrateCallback
import app.core.WindowInsetsListener
import app.ui.ClickActionListener
import app.web.AssetLoaderConfig
import app.web.AssetSource
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ApplicationInfo
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.content.res.Resources
import android.graphics.BitmapFactory
import android.graphics.PointF
import android.graphics.RectF
import android.hardware.SensorManager
import android.hardware.camera2.CameraManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Looper
import android.util.Base64
import android.view.Display
import android.view.HapticFeedbackConstants
import android.view.Surface
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.webkit.WebSettings
import android.webkit.WebView
import androidx.core.content.FileProvider
import androidx.window.layout.WindowMetricsCalculator
import audio.MicService
import bridge.NativeRequest
import callbacks.LauncherCallback
import camera.CameraService
import app.core.AccessibilityStateListener
import app.core.AssetWebViewClient
import app.core.DeviceOrientationListener
import app.core.ImportProjectTask
import app.core.SpeechEngine
import app.core.TouchExplorationListener
import databinding.ActivityMainBinding
import insets.SystemBarsController
import java.io.File
import java.lang.reflect.InvocationTargetException
import java.util.Timer
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import messaging.MainHandler
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import state.ActivityState
import ui.SystemBars
import util.NativeUtils

/**
 * Single activity. The WebView, the native services and the orientation rules all live here and
 * are reached from the page only through handleNativeCommand.
 */
class MainActivity : AppCompatActivity() {
    /**
     * Set by enterFullscreen and cleared by exitFullscreen. While it is true, onResume does not
     * reapply the saved orientation, onWindowFocusChanged leaves the bar flags alone, and
     * onConfigurationChanged locks the screen once it reaches landscape.
     */
    var fullscreenRequested = false
    lateinit var binding: ActivityMainBinding
    /**
     * System display density, read in onCreate. parseRect multiplies page rects by it and
     * getCameraInfo divides pixel sizes by it, so the page works in density-independent units.
     */
    @JvmField var density: Float = 0.0f
    var currentDisplay: Display? = null
    /**
     * Rotation in degrees, except -2 and -3, which getDeviceOrientation reports as faceUp and
     * faceDown. Both getDeviceOrientation and getRotationQuarter read it.
     */
    @JvmField var deviceRotation: Int = 0
    var webView: WebView? = null
    lateinit var database: MigrationHelper
    /**
     * Set by the cacheProjectId command, saved in onSaveInstanceState and restored in onCreate, so
     * it survives recreation of the activity.
     */
    @JvmField var cachedProjectId: String? = null
    val audioHost = AudioHost(9)
    lateinit var cameraService: CameraService
    lateinit var bleService: BleBeaconManager
    lateinit var micService: MicService
    lateinit var accessibilityManager: AccessibilityManager
    private val accessibilityStateListener = AccessibilityStateListener(this)
    private val touchExplorationListener = TouchExplorationListener(this)
    lateinit var insetsController: SystemBarsController
    lateinit var nativeSensors: OrientationSensor
    lateinit var speechEngine: SpeechEngine
    lateinit var ffmpegService: FfmpegService
    lateinit var accessibility: AccessibilityBridge
    /**
     * First URI that arrived while imports were deferred. doPendingImport consumes it unless the
     * launch intent carries data.
     */
    @JvmField var pendingImportUri: Uri? = null
    /**
     * Starts true, so handleIncomingUri only holds URIs until the page sends doPendingImport. That
     * command clears the flag for the rest of the activity's life.
     */
    var pendingImportDeferred: Boolean = true
    /**
     * Minimum gap in milliseconds between two imports started by handleIncomingUri. Imports
     * arriving closer together are dropped, not queued.
     */
    val importIntervalMs: Int = 1000
    var lastImportTimeMillis = 0L

    /**
     * Computed once in onCreate from the natural orientation and the display rotation. It selects
     * which rotation-to-name mapping getDeviceOrientation uses.
     */
    var layoutOrientation = "portrait"

    @JvmField val androidVersion: String = Build.VERSION.SDK_INT.toString()
    /**
     * Holds the WebView package versionName, or the default user agent when no package is found.
     * onCreate parses the leading number to decide whether to show the outdated-WebView panel.
     */
    @JvmField var webviewVersion: String = "Unknown"
    @JvmField val deviceMaker = Build.MANUFACTURER ?: "Unknown"
    @JvmField var deviceModel: String = "Unknown"

    /**
     * Launchers are registered as field initialisers, so registration happens before the activity
     * starts, as the Activity Result API requires. The share commands store their request in
     * ActivityState first so the result callback can answer it.
     */
    val shareLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LauncherCallback(8))

    val shareRecordingLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), LauncherCallback(9))

    /**
     * Used by saveProject. The bytes and request stashed in ActivityState are there for
     * ActivityResultHandler when the document picker returns.
     */
    val createDocumentLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult(), ActivityResultHandler(this, 0))

    val pickPhotosLauncher = registerForActivityResult(ActivityResultContracts.PickVisualMedia(), ActivityResultHandler(this, 1))

    /**
     * Lazy, so the listener is built on the first onStart. It is then enabled and disabled in step
     * with onStart and onStop.
     */
    val sensorLifecycle: Lazy<DeviceOrientationListener> = lazy { DeviceOrientationListener(this) }
    /**
     * Main-looper handler shared with JsBridge, BLE, mic, speech, sensors and the accessibility
     * bridge, so their callbacks run on the UI thread. closeSplash also posts to it.
     */
    @JvmField val uiHandler = MainHandler(this, Looper.getMainLooper())

    /**
     * In a portrait layout, rotations from 45 up to 135 map to landscapeRight and 225 up to 315 to
     * landscapeLeft. For example, 90 gives landscapeRight, 270 gives landscapeLeft, and 0, 180 or
     * 350 give portrait.
     */
    fun getDeviceOrientation(): String {
        if (layoutOrientation == "portrait") {
            return when (deviceRotation) {
                -2 -> "faceUp"
                -3 -> "faceDown"
                in 45..<135 -> "landscapeRight"
                in 225..<315 -> "landscapeLeft"
                else -> "portrait"
            }
        } else {
            return when (deviceRotation) {
                -2 -> "faceUp"
                -3 -> "faceDown"
                !in 45..<135 -> {
                    if (deviceRotation !in 225..<315) {
                        "landscapeRight"
                    } else {
                        "portrait"
                    }
                }

                else -> "portrait"
            }
        }
    }

    /**
     * On API 29 and below it sets the legacy fullscreen flag; newer versions hide the bars through
     * the insets controller. onWindowFocusChanged overwrites the legacy flag when not in
     * fullscreen.
     */
    fun hideSystemUi() {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_FULLSCREEN
        } else {
            insetsController.impl.hide()
        }
    }

    /**
     * True when the package manager lists either system feature. The result skips bar hiding in
     * fullscreen, changes how motion starts, adds touch mirroring and appends the board name to
     * deviceModel.
     */
    fun isArcDevice(): Boolean {
        return packageManager.hasSystemFeature("org.chromium.arc") ||
            packageManager.hasSystemFeature("org.chromium.arc.device_management")
    }

    /**
     * Matches Build.MODEL exactly or any device for which isArcDevice is true. When true,
     * applyOrientation does nothing and the orientation commands answer at once.
     */
    fun isPixelTablet(): Boolean {
        return arrayOf("Pixel Tablet").contains(Build.MODEL) || isArcDevice()
    }

    /**
     * Only JSONException is caught, and it is answered with an error string. Commands that neither
     * respond nor acknowledge here leave the answer to the callback object they pass on, or send
     * none. Unknown commands are only logged.
     */
    fun handleNativeCommand(request: NativeRequest) {
        val command = request.command
        try {
            when (command) {
                "requestPermission" -> {
                    // The result comes back through onRequestPermissionsResult, which invokes the
                    // stored callbacks with "allowed" or "not allowed".
                    Permissions.requestPermission(
                        this,
                        request.payload(),
                        StringCallbackRouter(request, 0)
                    )
                }

                "setRotationLock" -> {
                    // Any payload other than the exact string "true" unlocks rotation.
                    val lockOrientation = request.payload() == "true"
                    // On Pixel tablets and ARC devices nothing changes, but the request is still
                    // answered OK.
                    if (!isPixelTablet()) {
                        if (lockOrientation) {
                            applyOrientation(getSavedOrientation())
                        } else {
                            requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                    }
                    request.respond("OK")
                }

                "cacheProjectId" -> {
                    // No response is sent for this command.
                    cachedProjectId = request.payload()
                }

                "enterFullscreen" -> {
                    // Set before any orientation work, so onConfigurationChanged and
                    // applyOrientation see fullscreen state during the rotation that follows.
                    fullscreenRequested = true
                    if (!isArcDevice()) {
                        hideSystemUi()
                    }

                    // These devices never rotate programmatically, so the request is answered at
                    // once with the saved orientation.
                    if (isPixelTablet()) {
                        request.respond(getSavedOrientation())
                        return
                    }

                    // Tablets whose saved orientation is portrait are not forced to landscape.
                    // With auto-rotate off, any lock is released instead, and the request is
                    // answered at once.
                    if (ActivityState.isTablet(this) && getSavedOrientation() == "portrait") {
                        if (!ActivityState.isAutoRotateEnabled(this)) {
                            requestedOrientation =
                                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
                        }
                        request.respond(getSavedOrientation())
                        return
                    }

                    // Stored so that applyOrientation answers it if the screen is already
                    // landscape. Otherwise onConfigurationChanged answers it once the rotation
                    // happens.
                    ActivityState.orientationRequest = request
                    applyOrientation("landscape")
                }

                "exitFullscreen" -> {
                    fullscreenRequested = false
                    if (!isArcDevice()) {
                        showSystemUi()
                    }

                    if (isPixelTablet()) {
                        NativeRequest.acknowledge(request)
                        return
                    }

                    // Stored as in enterFullscreen. It is answered when the saved orientation is
                    // reached, or immediately on Pixel tablets above.
                    ActivityState.orientationRequest = request
                    applyOrientation(getSavedOrientation())
                }

                "setLayoutOrientation" -> {
                    val orientationSetting = request.payload()
                    val prefs = getPreferences(MODE_PRIVATE).edit()
                    // Saved as the string "true" or "false" and read back by getSavedOrientation.
                    // Any payload other than "landscape" saves "false", while applyOrientation
                    // still receives the raw payload.
                    prefs.putString("isLandscape", (orientationSetting == "landscape").toString())
                    prefs.apply()
                    ActivityState.orientationRequest = request
                    applyOrientation(orientationSetting)
                }

                "changeSetting" -> {
                    // Writes any key into the same preferences file that holds "isLandscape". A
                    // payload missing "key" or "value" throws JSONException and is answered with
                    // the error string.
                    val settingPayload = request.payload()
                    val settingJson = JSONObject(settingPayload)
                    val key = settingJson.getString("key")
                    val value = settingJson.getString("value")
                    val prefs = getPreferences(MODE_PRIVATE).edit()
                    prefs.putString(key, value)
                    prefs.apply()
                    request.respond("yes")
                }

                "setCameraFrame" -> {
                    // The frame spans the mask view in pixels. The payload rect is converted from
                    // page units by parseRect, and the drawable outlines that rect inside the
                    // frame.
                    val viewWidth = binding.cameraMask.width
                    val viewHeight = binding.cameraMask.height
                    val frame = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
                    val maskRect = parseRect(request.payload())
                    val drawable = RectFrameDrawable(frame, maskRect)
                    cameraService.binding
                        .cameraFrame.setImageDrawable(drawable)
                }

                "setCameraMask" -> {
                    // The payload is a data URL. Only the text after the first comma is
                    // base64-decoded, so "data:image/png;base64,AAAA" decodes "AAAA".
                    val maskData = Base64.decode(request.payload().split(',').get(1), Base64.DEFAULT)
                    val maskBitmap = BitmapFactory.decodeByteArray(maskData, 0, maskData.size)
                    binding.cameraMask.setImageBitmap(maskBitmap)
                    NativeRequest.acknowledge(request)
                }

                "stopCameraFeed" -> {
                    // Hides the preview views and drops the bitmaps before the feed stops. No
                    // response is sent.
                    binding.cameraPreview.visibility = View.GONE
                    binding.cameraFrame.visibility = View.GONE
                    binding.cameraOverlay.visibility = View.GONE
                    binding.cameraMask.setImageBitmap(null)
                    binding.cameraImage.setImageBitmap(null)
                    cameraService.stopFeed()
                }

                "startCameraFeed" -> {
                    // Builds the same frame as setCameraFrame. CameraInfoReporter gets the request
                    // and the view size in pixels so it can answer once the feed starts.
                    val viewWidth = binding.cameraMask.width
                    val viewHeight = binding.cameraMask.height
                    val frame = RectF(0f, 0f, viewWidth.toFloat(), viewHeight.toFloat())
                    val maskRect = parseRect(request.payload())
                    val drawable = RectFrameDrawable(frame, maskRect)
                    cameraService.binding
                        .cameraFrame.setImageDrawable(drawable)
                    cameraService.startFeed(
                        CameraInfoReporter(
                            request,
                            viewWidth,
                            this,
                            viewHeight
                        )
                    )
                }

                "takeCameraSnapshot" -> {
                    // The quarter-turn count from getRotationQuarter tells the snapshot how far to
                    // rotate.
                    cameraService.takeSnapshot(getRotationQuarter(), StringCallbackRouter(request, 2))
                }

                "stopMic" -> {
                    micService.stop()
                    NativeRequest.acknowledge(request)
                }

                "startMic" -> {
                    // The answer is the file name, sent as soon as recording starts rather than
                    // when it ends.
                    val filename = request.payload() + ".wav"
                    micService.start(filename)
                    request.respond(filename)
                }

                "setTorch" -> {
                    val mode = request.payload()
                    cameraService.setTorch(mode)
                }

                "flipCamera" -> {
                    cameraService.flip(StringCallbackRouter(request, 1))
                }

                "insertSQL" -> {
                    // insertSQL, updateSQL and querySQL all run the same task class off the UI
                    // thread. They differ only in its last argument, and the task answers the
                    // request.
                    SystemBars.execute(
                        DatabaseQueryTask(
                            request,
                            this,
                            0
                        )
                    )
                }

                "updateSQL" -> {
                    SystemBars.execute(
                        DatabaseQueryTask(
                            request,
                            this,
                            1
                        )
                    )
                }

                "querySQL" -> {
                    SystemBars.execute(
                        DatabaseQueryTask(
                            request,
                            this,
                            2
                        )
                    )
                }

                "stopMotion" -> {
                    nativeSensors.stop()
                    NativeRequest.acknowledge(request)
                }

                "startMotion" -> {
                    // ARC devices pass false. The current display rotation is pushed at start, and
                    // onConfigurationChanged keeps it current. No response is sent here.
                    nativeSensors.start(!isArcDevice())
                    nativeSensors.setDisplayRotation(getDisplayRotation())
                }

                "fileToBase64" -> {
                    val fileUrl = JSONObject(request.payload()).getString("url")
                    Launcher.launch(
                        FileToBase64Task(
                            fileUrl,
                            this,
                            request,
                            null
                        )
                    )
                }

                "getDeviceOrientation" -> {
                    request.respond(getDeviceOrientation())
                }

                "doPendingImport" -> {
                    // Cleared first so the handleIncomingUri call below imports instead of
                    // deferring again. The data of the launching intent wins over a stored URI,
                    // because onNewIntent does not replace the activity's intent.
                    pendingImportDeferred = false
                    val pendingUri = intent.data ?: pendingImportUri
                    if (pendingUri != null) {
                        pendingImportUri = null
                        handleIncomingUri(pendingUri)
                    }
                }

                "fileToByteArray" -> {
                    val url = JSONObject(request.payload()).getString("url")
                    val byteArray = NativeUtils.readFileBytes(applicationContext, url)
                    // Bytes go back as signed decimals joined by ", ". For example, bytes 72 and
                    // -1 become "72, -1".
                    request.respond(byteArray.joinToString())
                }

                "byteArrayToFile" -> {
                    val fileJson = JSONObject(request.payload())
                    val bytesString = fileJson.getString("bytearray")
                    val generateMD5 = fileJson.getBoolean("generateMD5")
                    val value = fileJson.getString("value")
                    // Expects comma-separated decimals. "72,105" gives two bytes, and "200" wraps
                    // to -56 through toByte. An empty string is special-cased because splitting it
                    // yields one empty item that toInt cannot parse.
                    val bytes = if (bytesString.isEmpty()) ByteArray(0) else bytesString.split(",").map { it.toInt().toByte() }.toByteArray()
                    val md5 = NativeUtils.saveBytes(applicationContext, bytes, generateMD5, value)
                    request.respond(md5)
                }

                "share" -> {
                    val shareJson = JSONObject(request.payload())
                    val shareLink = shareJson.getString("link")
                    // resolveInFilesDir returns null for names that resolve outside filesDir,
                    // which leads to the not-found answer.
                    val shareFile = resolveInFilesDir(shareLink)
                    if (shareFile != null && shareFile.exists()) {
                        ActivityState.setShareRequest(request)
                        // The content URI is built through FileProvider with a fixed authority.
                        // The read-grant flag lets the chosen app open it, and LauncherCallback
                        // answers the stored request after the chooser closes.
                        val shareUri = FileProvider.getUriForFile(applicationContext, "edu.mit.octostudio.fileprovider", shareFile)

                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            setDataAndType(shareUri, "application/octet-stream")
                            putExtra(Intent.EXTRA_STREAM, shareUri)
                        }
                        val chooser = Intent.createChooser(shareIntent, "Choose an app")
                        shareLauncher.launch(chooser)
                    } else {
                        request.respond("Error $shareLink not found")
                    }
                }

                "shareRecording" -> {
                    val recordingPath = request.payload()
                    val recordingFile = File(recordingPath)
                    if (recordingFile.exists()) {
                        ActivityState.setShareRecordingRequest(request)
                        val recordingUri =
                            FileProvider.getUriForFile(applicationContext, "edu.mit.octostudio.fileprovider", recordingFile)
                        // Only a "gif" suffix changes the MIME type; every other file is sent as
                        // MP4.
                        val mimeType = if (recordingPath.endsWith("gif")) "image/gif" else "video/mp4"

                        val shareIntent = Intent().apply {
                            action = Intent.ACTION_SEND
                            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            setDataAndType(recordingUri, mimeType)
                            putExtra(Intent.EXTRA_STREAM, recordingUri)
                        }
                        val chooser = Intent.createChooser(shareIntent, "Choose an app")
                        shareRecordingLauncher.launch(chooser)
                    } else {
                        request.respond("Error $recordingPath not found")
                    }
                }

                "getCameraInfo" -> {
                    // Pixel sizes are divided by density back to page units. For example, 1080 px
                    // at density 2.625 gives 411.
                    val cameraInfo = mapOf(
                        Pair("width", (binding.cameraMask.width / density).toInt()),
                        Pair("height", (binding.cameraMask.height / density).toInt()),
                        Pair("orientation", getDeviceOrientation()),
                    )
                    request.respond(JSONObject(cameraInfo).toString())
                }

                "removeActionsElement" -> {
                    accessibility.removeActionsElement(request.payload())

                    NativeRequest.acknowledge(request)
                }

                "announceForAccessibility" -> {
                    accessibility.announce(request.payload())

                    NativeRequest.acknowledge(request)
                }

                "createActionsElement" -> {
                    val optionsJson = request.payload()
                    val options = JSONObject(optionsJson)
                    // The element is created and acknowledged only while both accessibility and
                    // touch exploration are on.
                    if (accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled) {
                        val position = options.get("position")
                        val actions = options.get("actions")
                        val a11yInfo = options.get("info")
                        accessibility.createActionsElement(
                            position as JSONObject,
                            actions as JSONArray,
                            a11yInfo as JSONObject
                        )
                        NativeRequest.acknowledge(request)
                    }
                }

                "getScreenreaderStatus" -> {
                    val isEnabled =
                        accessibilityManager.isEnabled && accessibilityManager.isTouchExplorationEnabled
                    request.respond(isEnabled.toString())
                }

                "reloadAccessibilityFocus" -> {
                    // Focus is cleared and then set again, so the screen reader re-announces the
                    // WebView content.
                    webView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUS_CLEARED)
                    webView?.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_ACCESSIBILITY_FOCUSED)
                    NativeRequest.acknowledge(request)
                }

                "hapticFeedback" -> {
                    // The haptic comes from the WebView, so it is skipped when webView is null.
                    webView?.performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP)

                    NativeRequest.acknowledge(request)
                }

                "getFilesByType" -> {
                    request.respond("")
                }

                "ffmpeg" -> {
                    // The command and data are passed through as strings. The callback router
                    // answers the request when ffmpeg finishes.
                    val ffmpegJson = JSONObject(request.payload())
                    val ffmpegCommand = ffmpegJson.getString("command")
                    val data = ffmpegJson.getString("data")
                    ffmpegService.execute(
                        ffmpegCommand,
                        data,
                        StringCallbackRouter(
                            request,
                            6
                        )
                    )
                }

                "setMedia" -> {
                    val mediaData = JSONObject(request.payload())
                    val base64 = mediaData.getString("base64")
                    val generateMD5 = mediaData.getBoolean("generateMD5")
                    val value = mediaData.getString("value")
                    var fileValue = value
                    // With generateMD5 the file name becomes the MD5 of the base64 text plus "."
                    // plus value, so identical media maps to one file. For example, value "png"
                    // gives "<md5>.png".
                    if (generateMD5) {
                        fileValue = "${NativeUtils.md5(base64)}.$value"
                    }
                    val mediaFile = resolveInFilesDir(fileValue)
                    // A null result means the name would leave filesDir, so nothing is written.
                    if (mediaFile == null) {
                        request.respond("Error invalid file name $fileValue")
                    } else {
                        val decoded = Base64.decode(base64, Base64.DEFAULT)
                        mediaFile.writeBytes(decoded)
                        // Answers with the stored name, which getMedia and eraseFile later use.
                        request.respond(fileValue)
                    }
                }

                "getMedia" -> {
                    val mediaInfo = JSONObject(request.payload())
                    val md5 = mediaInfo.getString("md5")
                    Launcher.launch(
                        FileToBase64Task(
                            md5,
                            this,
                            request,
                            null
                        )
                    )
                }

                "getDeviceCharacteristics" -> {
                    Launcher.launch(
                        DeviceInfoTask(
                            this,
                            request,
                            null
                        )
                    )
                }

                "copyRecordingToPhotos" -> {
                    val recordingJson = JSONObject(request.payload())
                    val title = recordingJson.getString("title")
                    val recordingName = recordingJson.getString("filename")
                    // The output keeps a gif extension only when the source name ends in "gif";
                    // otherwise mp4 is used.
                    val outputName = "$title.${if (recordingName.endsWith("gif")) "gif" else "mp4"}"
                    Launcher.launch(
                        CopyRecordingTask(
                            recordingName,
                            outputName,
                            this,
                            request,
                            null
                        )
                    )
                }

                "openPhotos" -> {
                    // Stored so ActivityResultHandler can answer the request once the picker
                    // returns.
                    ActivityState.setPhotosRequest(request)
                    pickPhotosLauncher.launch(ActivityState.photoPickerRequest())
                }

                "stopAllSpeech" -> {
                    speechEngine.stopAll()
                    NativeRequest.acknowledge(request)
                }

                "stopSpeech" -> {
                    val utteranceId = request.payload()
                    speechEngine.stopSound(utteranceId)
                    // The finished message is sent right after stopping, so the page does not wait
                    // for an end event from the engine.
                    callNativeMessage("SPEECH_UTTERANCE_FINISHED", utteranceId)
                    NativeRequest.acknowledge(request)
                }

                "speak" -> {
                    val speakJson = JSONObject(request.payload())
                    // The id is answered before speech starts, so the page can match later
                    // utterance events. Each id uses the next counter value.
                    val id = "utterance${speechEngine.utteranceCounter++}"
                    request.respond(id)
                    val text = speakJson.getString("text")
                    val language = speakJson.getString("lan")
                    val rate = speakJson.getInt("rate")
                    val pitch = speakJson.getInt("freq")
                    speechEngine.speak(id, text, language, rate, pitch)
                }

                "saveProject" -> {
                    val projectJson = JSONObject(request.payload())
                    val title = projectJson.getString("title")
                    val projectData = projectJson.getString("data")
                    // Parsed like byteArrayToFile. The bytes are stashed because the document
                    // picker returns asynchronously, and the result handler writes them to the
                    // chosen document.
                    val bytes = if (projectData.isEmpty()) ByteArray(0) else projectData.split(",").map { it.toInt().toByte() }.toByteArray()
                    ActivityState.setProjectBytes(bytes)
                    ActivityState.setSaveRequest(request)
                    val saveIntent =
                        Intent(Intent.ACTION_CREATE_DOCUMENT).apply {
                            addCategory(Intent.CATEGORY_OPENABLE)
                            type = "*/*"
                            // The suggested file name is the title with a fixed extension
                            // appended; the user can change it in the picker.
                            putExtra(Intent.EXTRA_TITLE, "$title.octostudio")
                        }
                    createDocumentLauncher.launch(saveIntent)
                }

                "beaconStartListening" -> {
                    // The BLE calls take the activity and a callback router. Each router answers
                    // its request when the manager reports back.
                    bleService.startListening(
                        this,
                        StringCallbackRouter(request, 4)
                    )
                }

                "beaconSendMessage" -> {
                    bleService.startAdvertising(
                        this,
                        request.payload(),
                        StringCallbackRouter(request, 3)
                    )
                }

                "beaconStopListening" -> {
                    bleService.stopListening(
                        this,
                        StringCallbackRouter(request, 5)
                    )
                }

                "vibrate" -> {
                    val vibrateJson = JSONObject(request.payload())
                    val id = vibrateJson.getString("id")
                    val pattern = vibrateJson.getString("type")
                    // The id travels with the callback so the page can match the answer to its
                    // vibrate call.
                    NativeUtils.vibrate(
                        pattern,
                        applicationContext,
                        VibrateCallback(request, id, 0)
                    )
                }

                "eraseFile" -> {
                    // Acknowledged whether or not a file was deleted. Names outside filesDir are
                    // treated as not existing.
                    val name = request.payload()
                    val file = resolveInFilesDir(name)
                    if (file != null && file.exists()) {
                        file.delete()
                        NativeUtils.log("File $name deleted")
                    }
                    else {
                        NativeUtils.log("File $name doesn't exist")
                    }
                    NativeRequest.acknowledge(request)
                }

                "closeSplash" -> {
                    // Handled on the main looper by MainHandler.
                    val msg = uiHandler.obtainMessage()
                    msg.what = 2
                    uiHandler.sendMessage(msg)
                }

                else -> {
                    NativeUtils.log("Error: $command not implemented")
                }
            }
        } catch (e: JSONException) {
            request.respond("Error '${e.localizedMessage}' for command $command")
        }
    }

    /**
     * Download-site links go straight to the page as an event, even while imports are deferred.
     * Otherwise, while deferred, only the first URI is kept. After that, imports are throttled by
     * importIntervalMs.
     */
    fun handleIncomingUri(uri: Uri) {
        val urlString = uri.toString()
        if (urlString.startsWith("https://dl.octoproject.org")) {
            dispatchBrowserEvent("osDownloadProject", urlString)
            return
        }

        if (pendingImportDeferred) {
            if (pendingImportUri == null) {
                pendingImportUri = uri
            }
            return
        }

        val now = System.currentTimeMillis()
        // For example, an import at 5000 ms blocks one at 5600 ms, but one at 6000 ms passes,
        // because 1000 is not below 1000.
        if (now - lastImportTimeMillis < importIntervalMs) {
            return
        }

        lastImportTimeMillis = now
        Launcher.launch(
            ImportProjectTask(
                uri,
                this,
                null
            )
        )
    }

    /**
     * "default" resolves to the saved orientation, and unknown values resolve to unspecified. If
     * the configuration already matches, any pending orientation request is answered with the raw
     * value. Otherwise the request stays pending for onConfigurationChanged.
     */
    fun applyOrientation(value: String) {
        if (isPixelTablet()) {
            return
        }
        val targetOrientation = when (value) {
            "default" -> {
                if (getSavedOrientation() == "landscape") {
                    ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                } else {
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
                }
            }

            "landscape" -> {
                ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            }

            "portrait" -> {
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            }

            else -> {
                ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
            }
        }
        // Converts the current configuration to the same ActivityInfo constants, so the two can be
        // compared directly.
        val currentOrientation = when (resources.configuration.orientation) {
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }
        if (targetOrientation == currentOrientation) {
            ActivityState.orientationRequest?.let {
                it.respond(value)
                ActivityState.orientationRequest = null
            }
            // Already in place with auto-rotate off, so the current orientation is locked and the
            // target is not requested again.
            if (!ActivityState.isAutoRotateEnabled(this)) {
                requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
                return
            }
        }
        // For example, "landscape" while in portrait requests landscape here, and the rotation
        // triggers onConfigurationChanged.
        requestedOrientation = targetOrientation
    }

    fun showSystemUi() {
        insetsController.impl.show()
    }

    fun parseRect(json: String): RectF {
        val rect = JSONObject(json)
        // Only integer fields are read, and a missing field throws JSONException. With density 2,
        // x=10, y=20, width=100 and height=50 give the rect (20, 40, 220, 140).
        val x = rect.getInt("x") * density
        val y = rect.getInt("y") * density
        val width = rect.getInt("width") * density
        val height = rect.getInt("height") * density
        return RectF(x, y, x + width, y + height)
    }

    /**
     * Canonical paths resolve ".." and symlinks before the check. Requiring the base path plus a
     * separator rejects filesDir itself and sibling directories whose names only start the same
     * way. For example, "../x" returns null.
     */
    private fun resolveInFilesDir(name: String): File? {
        val base = applicationContext.filesDir.canonicalFile
        val file = File(base, name).canonicalFile
        return if (file.path.startsWith(base.path + File.separator)) file else null
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putString("cachedProjectId", cachedProjectId)
        // The current page URL is saved so onCreate reloads it instead of the start page.
        outState.putString("url", webView?.url.toString())
        super.onSaveInstanceState(outState)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Keeps the sensor's display rotation current after a rotation.
        nativeSensors.displayRotation = getDisplayRotation()
        // The mask and frame images were built for the old view size, so they are cleared while
        // the camera runs.
        if (cameraService.isRunning) {
            binding.cameraMask.setImageBitmap(null)
            binding.cameraFrame.setImageBitmap(null)
        }

        // These devices never force an orientation, so the page is only told the new one.
        if (isPixelTablet()) {
            callNativeMessage("UI_ORIENTATION_CHANGE",
                if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) "landscape" else "portrait")
            return
        }

        // Outside fullscreen, the saved orientation is reapplied whenever it differs from the
        // current window shape.
        if (!fullscreenRequested && getSavedOrientation() != getNaturalOrientation()) {
            applyOrientation(getSavedOrientation())
        }

        // In fullscreen, reaching landscape locks the screen there until exitFullscreen.
        if (fullscreenRequested && when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                else -> "undefined"
            } == "landscape"
        ) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_LOCKED
        }

        ActivityState.orientationRequest?.let {
            val orientation = when (newConfig.orientation) {
                Configuration.ORIENTATION_PORTRAIT -> "portrait"
                Configuration.ORIENTATION_LANDSCAPE -> "landscape"
                else -> "undefined"
            }
            // A pending request is answered once fullscreen has reached landscape or the saved
            // orientation is reached. Either way the answer is the saved orientation.
            if ((fullscreenRequested && orientation == "landscape") || orientation == getSavedOrientation()) {
                it.respond(getSavedOrientation())
                ActivityState.orientationRequest = null
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityMainBinding.inflate(layoutInflater)
        // On ARC devices the board name is appended, for example "model-board".
        deviceModel =
            (Build.MODEL ?: "Unknown") + (if (isArcDevice()) "-" + Build.BOARD else "")
        // When the public call returns null, a reflective lookup is tried. Any failure leaves the
        // package null, and the user agent is used instead.
        var webViewPackage = WebView.getCurrentWebViewPackage()
        if (webViewPackage == null) {
            try {
                val clazz = Class.forName("android.webkit.WebViewUpdateService")
                val method = clazz.getMethod("getCurrentWebViewPackageName")
                val pkgName = method.invoke(null) as String?
                if (pkgName != null) {
                    webViewPackage = packageManager.getPackageInfo(pkgName, 0)
                }
            } catch (e: ClassNotFoundException) {
                // No package info; the user agent is used below
            } catch (e: IllegalAccessException) {
            } catch (e: InvocationTargetException) {
            } catch (e: NoSuchMethodException) {
            } catch (e: PackageManager.NameNotFoundException) {
            }
        }
        webviewVersion = if (webViewPackage != null) {
            webViewPackage.versionName ?: "Unknown"
        } else {
            WebSettings.getDefaultUserAgent(this)
        }
        try {
            // For example, "87.0.4280.141" gives 87 and shows the panel. A user-agent string does
            // not parse as a number, so the exception is caught and logged.
            val majorVersion =
                webviewVersion.split('.').first().toInt()
            if (majorVersion < 88) {
                binding.webViewError.root.visibility = View.VISIBLE
                binding.webViewError.webViewVersionText.text =
                    getString(R.string.webviewVersion, webviewVersion)
                binding.webViewError.androidVersionText.text =
                    getString(R.string.androidVersion, androidVersion)
                binding.webViewError.appVersionText.text =
                    getString(R.string.appVersion, "1.0.34")
                binding.webViewError.deviceNameText.text =
                    getString(R.string.deviceName, deviceMaker, deviceModel)
                binding.webViewError.closeButton
                    .setOnClickListener(ClickActionListener(3, this))
            }
        } catch (e: Exception) {
            NativeUtils.log("Error parsing WebView Version: $webviewVersion")
        }

        currentDisplay = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            display
        } else {
            windowManager.defaultDisplay
        }

        // The layout is landscape when a landscape-shaped window is at rotation 0 or 180, or a
        // portrait-shaped one is at 90 or 270. Every other case is portrait.
        layoutOrientation = if (getNaturalOrientation() == "landscape" &&
            (currentDisplay?.rotation == Surface.ROTATION_0 || currentDisplay?.rotation == Surface.ROTATION_180)
        ) {
            "landscape"
        } else if (getNaturalOrientation() == "portrait" &&
            (currentDisplay?.rotation == Surface.ROTATION_90 || currentDisplay?.rotation == Surface.ROTATION_270)
        ) {
            "landscape"
        } else {
            "portrait"
        }
        setContentView(binding.root)
        // The controller is created after setContentView, and hideSystemUi and showSystemUi use it
        // afterwards.
        insetsController = SystemBarsController(window, window.decorView)
        insetsController.impl.configure()
        window.decorView.setOnApplyWindowInsetsListener(WindowInsetsListener(this))

        onBackPressedDispatcher.addCallback(BackPressHandler(true))

        density = Resources.getSystem().displayMetrics.density
        // Non-null only when the activity is recreated; it then replaces the start page.
        val initialUrl = savedInstanceState?.getString("url")
        cachedProjectId = savedInstanceState?.getString("cachedProjectId")
        val cameraManager = getSystemService(Context.CAMERA_SERVICE) as CameraManager
        cameraService = CameraService(this, binding, cameraManager)
        bleService = BleBeaconManager(this, uiHandler)
        micService = MicService()
        micService.activity = this
        micService.handler = uiHandler
        micService.isRecording = AtomicBoolean(false)
        database = MigrationHelper(applicationContext, "picoplay", null, 7)
        database.context = applicationContext
        speechEngine = SpeechEngine(applicationContext, uiHandler, audioHost)
        ffmpegService = FfmpegService(applicationContext, speechEngine)
        // AssetWebViewClient uses this loader to answer requests under "/assets/", which is where
        // the start page is loaded from.
        val assetLoader = AssetLoaderConfig.Builder()
            .addPathHandler("/assets/", AssetSource(this))
            .build()
        webView = findViewById(R.id.webView)
        webView?.setLayerType(View.LAYER_TYPE_HARDWARE, null)
        // Insets are requested again once the WebView is attached, so the WindowInsetsListener
        // applies them to the attached view.
        webView?.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) = v.requestApplyInsets()
            override fun onViewDetachedFromWindow(v: View) {}
        })
        webView?.webViewClient = AssetWebViewClient(assetLoader)
        webView?.webChromeClient = FullscreenVideoChromeClient(this)
        // Remote debugging of web contents is enabled only for debuggable builds.
        WebView.setWebContentsDebuggingEnabled(applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0)
        webView?.settings?.javaScriptEnabled = true
        // Lets the page play audio and video without a tap.
        webView?.settings?.mediaPlaybackRequiresUserGesture = false
        if (initialUrl == null) {
            webView?.loadUrl("https://appassets.androidplatform.net/assets/index.html?osType=Android")
        } else {
            webView?.loadUrl(initialUrl)
        }
        // The page reaches native code through the global named "NativeHandler". Its calls are
        // posted to uiHandler.
        webView?.addJavascriptInterface(JsBridge(uiHandler), "NativeHandler")

        if (isArcDevice()) {
            // On ARC devices the touch listener gets two shared mutable points. Both are
            // initialised to the origin so the listener never reads a null point.
            val startPoint = Ref.ObjectRef<PointF>()
            startPoint.element = PointF(0.0f, 0.0f)
            val currentPoint = Ref.ObjectRef<PointF>()
            currentPoint.element = PointF(0.0f, 0.0f)

            webView?.setOnTouchListener(PointerMirrorTouchListener(currentPoint, startPoint))
        }

        // Runs on a timer thread after two seconds.
        Timer().schedule(DelayedHandlerTask(this, 0), 2000L)
        audioHost.context = applicationContext

        val sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        nativeSensors = OrientationSensor(sensorManager, uiHandler)
        nativeSensors.displayRotation = getDisplayRotation()
        accessibility = AccessibilityBridge(webView, applicationContext, binding, uiHandler)
        accessibilityManager =
            getSystemService(ACCESSIBILITY_SERVICE) as AccessibilityManager
        accessibilityManager.addAccessibilityStateChangeListener(accessibilityStateListener)
        accessibilityManager.addTouchExplorationStateChangeListener(touchExplorationListener)
        // Applies the saved orientation once every service the callbacks need exists.
        applyOrientation(getSavedOrientation())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters the listeners added in onCreate. webView is then destroyed and set to null,
        // so later script injections do nothing.
        accessibilityManager.removeAccessibilityStateChangeListener(accessibilityStateListener)
        accessibilityManager.removeTouchExplorationStateChangeListener(touchExplorationListener)
        webView?.destroy()
        webView = null
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Only URIs are handled. The intent is not stored, so doPendingImport still reads the
        // original launch intent.
        val uri = intent?.data
        if (uri != null) {
            this.handleIncomingUri(uri)
        }
    }

    override fun onPause() {
        super.onPause()
        // The torch is turned off and the page is told it moved to the background.
        cameraService.setTorch("off")
        dispatchBrowserEvent("osAppMovedToBackground", "")
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The permission group is found by its request code. Unknown codes are ignored.
        val pendingRequest = Permissions.permissionGroups.entries.find { it.value.requestCode == requestCode }
            ?.value
        pendingRequest?.let { permissionData ->
            val isGranted =
                grantResults.isNotEmpty() && grantResults.all { it != PackageManager.PERMISSION_DENIED }
            permissionData.requesting = false
            val result = if (isGranted) "allowed" else "not allowed"
            // Every callback queued for the group gets the same result. The list is then cleared,
            // so each callback fires once.
            permissionData.callbacks.forEach { (it as (String) -> Unit)(result) }
            permissionData.callbacks.clear()
        }
    }

    override fun onResume() {
        super.onResume()
        dispatchBrowserEvent("osAppMovedToActive", "")

        // Outside fullscreen, the saved orientation is reapplied on every resume.
        if (!fullscreenRequested) {
            applyOrientation(getSavedOrientation())
        }
    }

    override fun onStart() {
        super.onStart()
        // The first access creates the listener.
        sensorLifecycle.value.enable()
    }

    override fun onStop() {
        super.onStop()
        sensorLifecycle.value.disable()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        // In full screen the flags that hide the bars stay.
        if (hasFocus && !fullscreenRequested) {
            // Assigning only this flag clears any legacy fullscreen flag set by hideSystemUi.
            @Suppress("DEPRECATION")
            window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        }
    }

    fun callNativeMessage(
        type: String,
        value: String,
    ) {
        // The value is JSON-quoted, so quotes and newlines cannot break the script. The call does
        // nothing when the page has not defined handleNativeMessage or the WebView is gone.
        webView?.loadUrl("javascript:window.handleNativeMessage && window.handleNativeMessage('$type', ${JSONObject.quote(value)})")
    }

    fun dispatchBrowserEvent(
        event: String,
        payload: String,
    ) {
        // The page receives a CustomEvent whose detail.res holds the quoted payload string.
        webView?.loadUrl("javascript:window.dispatchEvent(new CustomEvent(\"$event\", { detail: { res: ${JSONObject.quote(payload)} } }))")
    }

    fun getRotationQuarter(): Int {
        // Counts quarter turns against the rotation. For example, 90 gives 3, 180 gives 2, 270
        // gives 1, and 0, 350 or the face-up and face-down values give 0.
        return if (deviceRotation in 45..<135) {
            3
        } else if (deviceRotation in 135..<225) {
            2
        } else if (deviceRotation in 225..<315) {
            1
        } else {
            0
        }
    }

    fun getNaturalOrientation(): String {
        // Measures the current window bounds, so the answer follows the current rotation and
        // window size. A square window counts as landscape.
        val bounds = WindowMetricsCalculator.getOrCreate().computeCurrentWindowMetrics(this).bounds

        return if (bounds.width() < bounds.height()) {
            "portrait"
        } else {
            "landscape"
        }
    }

    fun getDisplayRotation(): Int {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Returns -1 when no display is available.
            display?.rotation ?: -1
        } else {
            windowManager.defaultDisplay?.rotation ?: -1
        }
    }

    fun getSavedOrientation(): String {
        // Phones always report portrait. Tablets use the stored "isLandscape" preference. Without
        // that preference, Pixel tablets and ARC devices follow the current window shape, and
        // other devices default to portrait.
        val isTablet = ActivityState.isTablet(this)
        if (!isTablet) {
            return "portrait"
        }
        val prefs = getPreferences(MODE_PRIVATE)
        val value = prefs.getString("isLandscape", null)
        return if (value != null) {
            if (value == "true") "landscape" else "portrait"
        } else {
            if (ActivityState.isTablet(this) && isPixelTablet()) getNaturalOrientation() else "portrait"
        }
    }

    companion object {
        const val DEFAULT_VALUE = 0
    }
}
