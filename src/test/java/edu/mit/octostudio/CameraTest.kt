package edu.mit.octostudio

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(sdk = [35], shadows = [RecordingWebView::class])
class CameraTest {
    private val host = Host().also { it.start() }

    @Test
    fun explore() {
        println("X1 " + host.request("startCameraFeed", """{"x":10,"y":10,"width":100,"height":100}"""))
        println("X2 " + host.step("permission grant"))
        println("X3 " + host.request("getCameraInfo"))
        println("X4 " + host.step("camera back flash"))
        println("X5 " + host.request("startCameraFeed", """{"x":10,"y":10,"width":100,"height":100}"""))
        println("X6 " + host.request("takeCameraSnapshot"))
        println("X7 " + host.request("flipCamera"))
        println("X8 " + host.step("cmd setTorch on"))
        println("X9 " + host.request("stopCameraFeed", "", 200))
    }
}
