/*
 * Drives a CameraX preview and image capture behind the page for one MainActivity. startFeed asks
 * for the video permission, then bindCamera binds preview and capture to the activity's lifecycle
 * and answers through a callback. takeSnapshot depends on that binding, since imageCapture stays
 * null until the first successful bind. direction is shared state: flip toggles it, refreshes
 * hardware and rebinds only while isRunning, and setTorch acts on the hardware chosen by the last
 * flip.
 */
package camera

import android.hardware.camera2.CameraCharacteristics
import android.hardware.camera2.CameraManager
import android.view.View
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import app.core.CameraHardware
import app.core.CameraInfoReporter
import app.core.FlashStatusHandler
import app.core.Permissions
import app.core.PhotoSaveCoroutine
import app.core.StringCallbackRouter
import app.core.switchTorch
import common.Direction
import databinding.ActivityMainBinding
import edu.mit.octostudio.MainActivity
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import util.NativeUtils.log
import java.io.File

/** The camera feed behind the page: preview, snapshot, flip between front and back, torch. */
class CameraService(
    @JvmField val context: MainActivity,
    @JvmField val binding: ActivityMainBinding,
    @JvmField val cameraManager: CameraManager
) {
    /** True while the feed is bound to a camera. */
    @JvmField var isRunning = false
    /**
     * Declared before hardware, whose initializer reads it; only flip changes it, and both
     * findHardware and bindCamera follow it.
     */
    private var direction = Direction.BACK
    /** The camera facing [direction]. */
    @JvmField var hardware: CameraHardware? = findHardware(direction)
    /** The bound camera while [isRunning]. */
    @JvmField var activeCamera: Camera? = null
    /**
     * Stored only after a successful bind, so stopFeed can unbind it; before any bind it is null
     * and stopFeed only clears isRunning.
     */
    private var cameraProvider: ProcessCameraProvider? = null
    /**
     * Null until the first successful bind, and takeSnapshot answers "error" while it is null;
     * stopFeed does not clear it.
     */
    private var imageCapture: ImageCapture? = null

    /** Describes the first camera facing [direction] from CameraManager's characteristics. */
    private fun findHardware(direction: Direction): CameraHardware {
        val lensFacing = if (direction == Direction.FRONT) CameraCharacteristics.LENS_FACING_FRONT else CameraCharacteristics.LENS_FACING_BACK
        // Takes the first id, in CameraManager's order, whose lens faces the wanted way; for
        // example, with ids "0" facing back and "1" facing front, asking for FRONT skips "0" and
        // describes "1".
        for (id in cameraManager.cameraIdList) {
            val characteristics = cameraManager.getCameraCharacteristics(id)
            if (characteristics.get(CameraCharacteristics.LENS_FACING) == lensFacing) {
                // Comparing with true treats a missing FLASH_INFO_AVAILABLE entry as no torch.
                val hasTorch = characteristics.get(CameraCharacteristics.FLASH_INFO_AVAILABLE) == true
                return CameraHardware(id, direction, true, hasTorch)
            }
        }
        // No lens faces that way, so the description has a null id and false flags.
        return CameraHardware(null, direction, false, false)
    }

    fun startFeed(callback: CameraInfoReporter) {
        // Binding waits for the permission answer; any status other than "allowed" answers "error"
        // and leaves the views and any binding unchanged.
        Permissions.requestPermission(context, "video") { status: String ->
            if (status == "allowed") {
                binding.cameraPreview.visibility = View.VISIBLE
                binding.cameraFrame.visibility = View.VISIBLE
                bindCamera(callback)
            } else {
                callback.invoke("error")
            }
        }
    }

    /** Binds preview and image capture to the camera facing [direction], then answers "started" or "error". */
    private fun bindCamera(callback: (String) -> Any?) {
        // getInstance returns a future and the binding runs in its listener on the main executor,
        // so bindCamera returns before the callback is answered.
        val providerFuture = ProcessCameraProvider.getInstance(context)
        providerFuture.addListener({
            val provider = providerFuture.get() as ProcessCameraProvider
            val preview = Preview.Builder().build()
            preview.setSurfaceProvider(binding.cameraPreview.surfaceProvider)
            val capture = ImageCapture.Builder().build()
            val selector = if (direction == Direction.FRONT) CameraSelector.DEFAULT_FRONT_CAMERA else CameraSelector.DEFAULT_BACK_CAMERA
            try {
                // Drops the earlier binding first, so after a flip only the camera facing the new
                // direction stays bound.
                provider.unbindAll()
                activeCamera = provider.bindToLifecycle(context, selector, preview, capture)
            } catch (e: Exception) {
                log("startFeed Error: " + e.localizedMessage)
                // A failed bind keeps cameraProvider and imageCapture from any earlier bind but
                // marks the feed as stopped.
                isRunning = false
                callback("error")
                return@addListener
            }
            cameraProvider = provider
            imageCapture = capture
            isRunning = true
            callback("started")
        }, context.mainExecutor)
    }

    fun stopFeed() {
        // The views made visible by startFeed are not hidden here.
        cameraProvider?.unbindAll()
        isRunning = false
    }

    /** Takes a photo turned by [rotationQuarter] (a Surface.ROTATION_* value) and answers its stored name. */
    fun takeSnapshot(rotationQuarter: Int, callback: StringCallbackRouter) {
        val capture = imageCapture
        if (capture == null) {
            callback.invoke("error")
            return
        }
        // CameraX applies this rotation to the photo it saves.
        capture.targetRotation = rotationQuarter
        // Every snapshot writes the same cache file, so each shot replaces the previous one before
        // PhotoSaveCoroutine takes it.
        val photo = File(context.cacheDir, "snapshot.jpg")
        val options = ImageCapture.OutputFileOptions.Builder(photo).build()
        capture.takePicture(options, context.mainExecutor, object : ImageCapture.OnImageSavedCallback {
            override fun onImageSaved(outputFileResults: ImageCapture.OutputFileResults) {
                // The save callback arrives on the main executor; the follow-up work runs in a new
                // main-scope coroutine.
                MainScope().launch { PhotoSaveCoroutine(photo, this@CameraService, callback) }
            }

            override fun onError(exception: ImageCaptureException) {
                log("takeSnapshot Error: " + exception.message)
                callback.invoke("error")
            }
        })
    }

    /** Switches between the front and back camera and answers whether the new one has a flash. */
    fun flip(callback: StringCallbackRouter) {
        // Toggles first, so findHardware and any rebind use the new facing; a flip while stopped
        // only records the change for the next startFeed.
        direction = if (direction == Direction.BACK) Direction.FRONT else Direction.BACK
        hardware = findHardware(direction)
        // Whether or not it rebinds, the wrapped callback gets exactly one status: "started" or
        // "error" from bindCamera, or "flipped" here.
        val answer = FlashStatusHandler(callback, 0, this) as (String) -> Any?
        if (isRunning) {
            bindCamera(answer)
        } else {
            answer("flipped")
        }
    }

    /** "on" or "off"; cameras without a flash are left alone. */
    fun setTorch(mode: String) {
        // With no hardware description there is nothing to switch.
        val camera = hardware ?: return
        if (!camera.hasTorch) {
            return
        }
        // Any mode other than "on" turns the torch off; the flag is set before the coroutine
        // starts so switchTorch reads the new value.
        camera.torchOn = mode == "on"
        MainScope().launch { switchTorch(this@CameraService, camera) }
    }
}
