/*
 * Drives the app's main activity through a Host harness under Robolectric, with WebViews recorded
 * by a shadow, and checks what the shell does. It covers loading the page through the asset
 * loader, answering the page's native commands, and sending lifecycle, orientation, accessibility
 * and fullscreen events back to the page as JavaScript. Host.start runs as each test instance is
 * built, so every test begins with a started activity and the lines that start logged. A step
 * sends one scripted input and returns the lines logged in response, while request sends a command
 * and returns its answer.
 */
package edu.mit.octostudio

import android.content.pm.ActivityInfo
import android.view.View
import android.view.accessibility.AccessibilityManager
import android.webkit.WebResourceRequest
import android.net.Uri
import org.json.JSONObject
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
class ShellTest {
    /**
     * JUnit builds a new instance for each test method, so each test gets its own Host and start
     * runs once per test.
     */
    private val host = Host()
    private val started = host.start()

    /**
     * Builds a minimal GET request for a path on the asset-loader host, e.g. /assets/index.html,
     * so the WebViewClient can be asked directly what it would serve.
     */
    private fun assetRequest(path: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse("https://appassets.androidplatform.net$path")
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    @Test
    fun startLoadsThePageThroughTheAssetLoaderAndClosesTheSplash() {
        // The first logged line names MainActivity, and the page URL carries osType=Android as a
        // query parameter.
        assertTrue(started.first().contains("MainActivity"))
        assertTrue(started.any { it == "page: https://appassets.androidplatform.net/assets/index.html?osType=Android" })
        val client = shadowOf(host.activity.webView).webViewClient
        // A known asset comes back with its MIME type and content, while a missing one still gives
        // a response, only with null data; the !! on the next line depends on that.
        val page = client.shouldInterceptRequest(host.activity.webView!!, assetRequest("/assets/index.html"))!!
        assertEquals("text/html", page.mimeType)
        assertTrue(page.data.readBytes().decodeToString().contains("closeSplash"))
        assertNull(client.shouldInterceptRequest(host.activity.webView!!, assetRequest("/assets/missing.js"))!!.data)
        // Once closeSplash arrives, the activity answers the page with a single-quoted
        // SPLASH_CLOSED message.
        assertTrue(host.step("cmd closeSplash").any { it.contains("'SPLASH_CLOSED'") })
        // A release build, not marked debuggable, keeps its WebView closed to remote debugging.
        assertEquals(false, RecordingWebView.debugging)
    }

    @Test
    fun settingsCommandsAndErrors() {
        // changeSetting parses a JSON key and value, stores the value as a string in the
        // activity's preferences and answers yes; malformed JSON gives an answer that begins with
        // Error '.
        assertEquals("yes", host.request("changeSetting", """{"key":"sonification","value":"true"}"""))
        assertEquals("true", host.activity.getPreferences(0).getString("sonification", null))
        assertTrue(host.request("changeSetting", "not json")!!.startsWith("Error '"))
        // These commands answer with an empty string, and an unknown command is logged as not
        // implemented rather than failing the step.
        assertEquals("", host.request("hapticFeedback"))
        assertEquals("", host.request("getFilesByType", "png"))
        assertTrue(host.step("cmd noSuchCommand").contains("log: NativeHandler: Error: noSuchCommand not implemented"))
        // The device characteristics include the setting just stored, and in this environment
        // cameraCount is 0.
        val info = JSONObject(host.request("getDeviceCharacteristics")!!)
        assertEquals("Android", info.getString("os"))
        assertTrue(info.getBoolean("sonificationIsOn"))
        assertEquals(0, info.getInt("cameraCount"))
    }

    @Test
    fun projectIdAndUrlSurviveARestartAndBackIsSwallowed() {
        // The cached id and the page URL survive a restart step, and a back press afterwards is
        // consumed, so the activity does not finish.
        host.step("cmd cacheProjectId p42")
        val restart = host.step("restart")
        assertEquals("p42", host.activity.cachedProjectId)
        assertTrue(restart.contains("page: https://appassets.androidplatform.net/assets/index.html?osType=Android"))
        host.step("back")
        assertFalse(host.activity.isFinishing)
    }

    @Test
    fun backgroundAndActiveEvents() {
        // Pausing sends osAppMovedToBackground to the page, and resuming sends osAppMovedToActive.
        assertTrue(host.step("pause").any { it.contains("osAppMovedToBackground") })
        assertTrue(host.step("resume").any { it.contains("osAppMovedToActive") })
    }

    @Test
    fun oldWebViewScreenOffersTheKnownIssuesPage() {
        // Reporting WebView 80.0.1 shows the error overlay with that version. Its close button
        // opens the known-issues page or, where nothing handles the VIEW intent, logs that
        // instead.
        host.step("webview 80.0.1")
        val error = host.activity.binding.webViewError
        assertEquals(View.VISIBLE, error.root.visibility)
        assertEquals("WebView version: 80.0.1", error.webViewVersionText.text.toString())
        val out = host.step("click closeButton")
        assertTrue(out.any { it.contains("known-issues") || it.contains("No activity to handle VIEW intent") })
    }

    @Test
    fun orientationCommandsAnswerOnceTheScreenTurns() {
        // setRotationLock answers OK at once, but enterFullscreen gives no answer within waitMs 0
        // and requests landscape instead.
        assertEquals("OK", host.request("setRotationLock", "true"))
        assertNull(host.request("enterFullscreen", waitMs = 0))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, host.activity.requestedOrientation)
        // The answer to enterFullscreen comes only when the screen turns, as CustomEvent cb2 with
        // res "portrait". A second turn sends nothing more, so it answers exactly once.
        val turned = host.step("rotate landscape").filter { it.contains("CustomEvent(\"cb2\"") }
        assertEquals(listOf("page: javascript:window.dispatchEvent(new CustomEvent(\"cb2\", { detail: { res: \"portrait\" } }))"), turned)
        assertTrue(host.step("rotate portrait").none { it.contains("cb2") })
        assertEquals("portrait", host.request("setLayoutOrientation", "portrait"))
        host.step("cmd exitFullscreen")
        // exitFullscreen clears the fullscreen request.
        assertFalse(host.activity.fullscreenRequested)
    }

    @Test
    fun deviceOrientationTable() {
        val activity = host.activity
        // In the default layout, rotation -2 reads as faceUp, -3 as faceDown, 90 and 270 as the
        // two landscape sides, and both 0 and 180 read as portrait.
        val cases = listOf(-2 to "faceUp", -3 to "faceDown", 90 to "landscapeRight", 270 to "landscapeLeft", 0 to "portrait", 180 to "portrait")
        for ((rotation, name) in cases) {
            activity.deviceRotation = rotation
            assertEquals(name, host.request("getDeviceOrientation"))
        }
        // In a landscape layout the names are relative to that layout: 90 and 270 read as portrait
        // and 0 as landscapeRight, while face up stays faceUp.
        activity.layoutOrientation = "landscape"
        val landscape = listOf(90 to "portrait", 270 to "portrait", 0 to "landscapeRight", -2 to "faceUp")
        for ((rotation, name) in landscape) {
            activity.deviceRotation = rotation
            assertEquals(name, activity.getDeviceOrientation())
        }
        // The sensor listener writes the reported angle into deviceRotation unchanged, e.g. 100
        // stays 100.
        activity.sensorLifecycle.value.onOrientationChanged(100)
        assertEquals(100, activity.deviceRotation)
    }

    @Test
    fun delayedTaskHidesTheBarsAgain() {
        // Running the delayed task and then letting the posted work pass sets
        // SYSTEM_UI_FLAG_FULLSCREEN on the decor view again.
        app.core.DelayedHandlerTask(host.activity, 1).run()
        host.pass(0)
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, host.activity.window.decorView.systemUiVisibility and View.SYSTEM_UI_FLAG_FULLSCREEN)
    }

    @Test
    fun screenReaderStatusAndActionsElements() {
        // Turning the screen reader on notifies the page through osSetScreenReaderStatus and flips
        // getScreenreaderStatus from false to true.
        assertEquals("false", host.request("getScreenreaderStatus"))
        val events = host.step("screenreader on")
        assertTrue(events.any { it.contains("osSetScreenReaderStatus") && it.contains("true") })
        assertEquals("true", host.request("getScreenreaderStatus"))
        // createActionsElement adds a view to the root layout for the given box, actions and info.
        // The view is found by tag el1 or, failing that, as the last child labelled Play, and a
        // click on it sends an ACCESSIBILITY_ACTION event naming el1.
        val options = """{"position":{"x":10,"y":20,"width":30,"height":40},"actions":["activate"],"info":{"id":"el1","label":"Play"}}"""
        assertEquals("", host.request("createActionsElement", options))
        val element = host.activity.binding.root.findViewWithTag<View>("el1")
            ?: (0 until host.activity.binding.root.childCount).map { host.activity.binding.root.getChildAt(it) }.last { it.contentDescription == "Play" }
        element.performClick()
        assertTrue(host.collect().any { it.contains("ACCESSIBILITY_ACTION") && it.contains("el1") })
        assertEquals("", host.request("removeActionsElement", "el1"))
        assertEquals("", host.request("announceForAccessibility", "hello"))
        assertEquals("", host.request("reloadAccessibilityFocus"))
    }

    @Test
    fun chromebookTouchesGoThroughThePointerListener() {
        // With the org.chromium.arc feature set and the activity restarted, an ACTION_UP at (5,5)
        // reaches the WebView's click listener exactly once.
        shadowOf(host.context.packageManager).setSystemFeature("org.chromium.arc", true)
        host.step("restart")
        var clicks = 0
        val webView = host.activity.webView!!
        webView.setOnClickListener { clicks++ }
        webView.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_UP, 5f, 5f, 0))
        assertEquals(1, clicks)
    }

    @Test
    fun fullscreenVideoTakesTheWholeWindow() {
        // Showing a custom view requests fullscreen and sets a default video poster. Hiding it
        // runs the callback that was passed in, leaves fullscreen and makes the poster null again.
        val client = shadowOf(host.activity.webView).webChromeClient
        val video = View(host.activity)
        var hidden = false
        client.onShowCustomView(video) { hidden = true }
        assertTrue(host.activity.fullscreenRequested)
        assertTrue(client.defaultVideoPoster != null)
        client.onHideCustomView()
        assertTrue(hidden)
        assertFalse(host.activity.fullscreenRequested)
        assertNull(client.defaultVideoPoster)
    }
}
