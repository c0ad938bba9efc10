/*
 * Checks the camera calls of the page bridge, namely preview start and stop, frame, mask,
 * snapshot, flip, torch and info, against the activity's views, its cameraService and the shadow
 * CameraManager. Unlike the other tests, Host is started inside start() after the cameras are
 * added with camera steps, so each test decides which cameras exist and whether the camera
 * permission is granted. Answers are pulled from page lines as JSON strings. Torch changes are
 * polled on Host's clock until they show.
 */
package edu.mit.octostudio

import android.Manifest
import android.app.Application
import android.graphics.BitmapFactory
import android.hardware.camera2.CameraManager
import android.view.View
import app.core.RectFrameDrawable
import java.io.File
import org.json.JSONObject
import org.json.JSONTokener
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class CameraTest {
    /**
     * Not started here: cameras must be added before the app starts.
     */
    private val host = Host()
    private val cameras get() = shadowOf(host.context.getSystemService(CameraManager::class.java))
    /**
     * A page rectangle; it maps to RectF(10, 20, 110, 70), right and bottom being x + width and y
     * + height.
     */
    private val rect = """{"x":10,"y":20,"width":100,"height":50}"""

    /** Adds the cameras (`camera` step arguments), starts the app and, if [granted], allows the camera up front. */
    private fun start(vararg devices: String, granted: Boolean = true) {
        // Cameras are added in order, so the first gets id 0 and the second id 1, which the flip
        // and torch checks rely on.
        devices.forEach { host.step("camera $it") }
        host.start()
        // Granting after start stands for a grant made earlier by the user.
        if (granted) shadowOf(host.context as Application).grantPermissions(Manifest.permission.CAMERA)
    }

    private fun answer(lines: List<String>): String? = lines.firstNotNullOfOrNull {
        // The res value is a JSON string literal; JSONTokener unescapes it, so a JSON answer comes
        // back as its plain text.
        Regex("""CustomEvent\("cb\d+", \{ detail: \{ res: (".*") \} \}\)\)$""").find(it)
    }?.let { JSONTokener(it.groupValues[1]).nextValue() as String }

    /** The torch state CameraManager was last told for camera [id], null if never. */
    private fun torchMode(id: String) = runCatching { cameras.getTorchMode(id) }.getOrNull()

    /** Sends setTorch and lets the torch coroutine run. */
    private fun torch(mode: String, id: String = "0"): Boolean? {
        host.step("cmd setTorch $mode")
        // Polls up to 100 times, 10 ms of Host time apart (1 s in all), until the torch matches
        // the request; if it never does, the last state is returned as it is.
        for (i in 0 until 100) {
            if (torchMode(id) == (mode == "on")) break
            host.pass(10)
        }
        return torchMode(id)
    }

    @Test
    fun startCameraFeedAsksForTheCameraThenAnswersViewSizeAndFlash() {
        start("back flash", granted = false)
        // Without the permission the call waits on a prompt and gives null with a 0 wait; the
        // grant answers with the view size 320 x 470, flash presence and canFreeRotate false.
        assertNull(host.request("startCameraFeed", rect, 0))
        val info = JSONObject(answer(host.step("permission grant"))!!)
        assertEquals(320, info.getInt("width"))
        assertEquals(470, info.getInt("height"))
        assertTrue(info.getBoolean("hasFlash"))
        assertFalse(info.getBoolean("canFreeRotate"))
        val binding = host.activity.binding
        assertEquals(View.VISIBLE, binding.cameraPreview.visibility)
        assertEquals(View.VISIBLE, binding.cameraFrame.visibility)
        // The frame's inner rect is the page rect.
        assertEquals(android.graphics.RectF(10f, 20f, 110f, 70f), (binding.cameraFrame.drawable as RectFrameDrawable).innerRect)
        assertTrue(host.activity.cameraService.isRunning)
    }

    @Test
    fun stopCameraFeedHidesThePreviewAndUnbindsTheCamera() {
        start("back")
        host.request("startCameraFeed", rect)
        host.step("cmd stopCameraFeed")
        val binding = host.activity.binding
        assertEquals(View.GONE, binding.cameraPreview.visibility)
        assertEquals(View.GONE, binding.cameraFrame.visibility)
        assertFalse(host.activity.cameraService.isRunning)
        // With the camera unbound a snapshot answers error.
        assertEquals("error", host.request("takeCameraSnapshot"))
    }

    @Test
    fun setCameraFrameDrawsTheFrameAroundTheGivenRect() {
        start()
        host.step("cmd setCameraFrame $rect")
        val frame = host.activity.binding.cameraFrame.drawable as RectFrameDrawable
        assertEquals(android.graphics.RectF(10f, 20f, 110f, 70f), frame.innerRect)
        // The outer rect covers the whole 320 x 470 view.
        assertEquals(android.graphics.RectF(0f, 0f, 320f, 470f), frame.outerRect)
    }

    @Test
    fun setCameraMaskShowsTheDataUrlImage() {
        start()
        val png = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAABCAYAAAD0In+KAAAADklEQVR4nGP4z8DwH4QBEfcD/ePF9e8AAAAASUVORK5CYII="
        // setCameraMask answers an empty string and shows the data URL's image as the mask bitmap,
        // 2 x 1 here.
        assertEquals("", host.request("setCameraMask", "data:image/png;base64,$png"))
        val mask = (host.activity.binding.cameraMask.drawable as android.graphics.drawable.BitmapDrawable).bitmap
        assertEquals(2, mask.width)
        assertEquals(1, mask.height)
    }

    @Test
    fun takeCameraSnapshotSavesAPngTurnedByTheDeviceRotation() {
        start("back")
        host.request("startCameraFeed", rect)
        fun snapshot(): IntArray {
            val name = host.request("takeCameraSnapshot")!!
            // Snapshot names are 32 lower-case hex digits plus .png, the form of an MD5 hex name
            // with an extension.
            assertTrue(name, Regex("[0-9a-f]{32}\\.png").matches(name))
            val file = File(host.context.filesDir, name)
            assertTrue(file.exists())
            val bitmap = BitmapFactory.decodeFile(file.path)
            return intArrayOf(bitmap.width, bitmap.height)
        }
        // Upright the snapshot is 640 x 480; gravity along x sets deviceRotation 270 and the saved
        // image is turned to 480 x 640.
        assertEquals(listOf(640, 480), snapshot().toList())
        host.step("sensor accel 9.8 0 0")
        assertEquals(270, host.activity.deviceRotation)
        assertEquals(listOf(480, 640), snapshot().toList())
    }

    @Test
    fun flipCameraSwitchesBetweenBackAndFrontAndAnswersItsFlash() {
        start("back flash", "front")
        // The back camera is active first: the first flip goes to the front camera (no flash), the
        // second back again.
        assertEquals("""{"hasFlash":false}""", host.request("flipCamera"))
        assertEquals("""{"hasFlash":true}""", host.request("flipCamera"))
        host.request("startCameraFeed", rect)
        // With the feed running, a flip moves it to camera 1 and keeps it running.
        assertEquals("0", host.activity.cameraService.activeCamera!!.cameraId)
        assertEquals("""{"hasFlash":false}""", host.request("flipCamera"))
        assertEquals("1", host.activity.cameraService.activeCamera!!.cameraId)
        assertTrue(host.activity.cameraService.isRunning)
    }

    @Test
    fun setTorchWithAndWithoutARunningFeed() {
        start("back flash", "front")
        // The torch switches both with and without a running feed.
        assertEquals(true, torch("on"))
        assertEquals(false, torch("off"))
        host.request("startCameraFeed", rect)
        assertEquals(true, torch("on"))
        assertEquals(false, torch("off"))
        // The front camera has no flash: its torch is left alone.
        host.request("flipCamera")
        host.step("cmd setTorch on")
        host.pass(100)
        // torchMode stays null because CameraManager was never told anything for camera 1.
        assertNull(torchMode("1"))
    }

    @Test
    fun getCameraInfoAnswersViewSizeAndDeviceOrientation() {
        start()
        // Keys come in this order; the orientation is portrait upright and landscapeLeft after
        // gravity along x.
        assertEquals("""{"width":320,"height":470,"orientation":"portrait"}""", host.request("getCameraInfo"))
        host.step("sensor accel 9.8 0 0")
        assertEquals("landscapeLeft", JSONObject(host.request("getCameraInfo")!!).getString("orientation"))
    }

    @Test
    fun noCameraDeniedCameraAndCameraWithoutFlash() {
        // With no camera at all, a denied prompt answers error, and even once granted the feed
        // answers error and does not run.
        start(granted = false)
        assertNull(host.request("startCameraFeed", rect, 0))
        assertEquals("error", answer(host.step("permission deny")))
        shadowOf(host.context as Application).grantPermissions(Manifest.permission.CAMERA)
        assertEquals("error", host.request("startCameraFeed", rect))
        assertFalse(host.activity.cameraService.isRunning)
        // A camera added later is only seen after the restart step; it has no flash, so setTorch
        // leaves its torch unset.
        host.step("camera back")
        host.step("restart")
        assertFalse(JSONObject(host.request("startCameraFeed", rect)!!).getBoolean("hasFlash"))
        host.step("cmd setTorch on")
        host.pass(100)
        assertNull(torchMode("0"))
    }
}
