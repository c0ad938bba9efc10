/*
 * Inflates the main layout without a parent and looks up each view by id once, keeping them in
 * fields for MainActivity and the camera code. The nested binding does the same for the error
 * screen inside that layout.
 */
package databinding

import android.view.LayoutInflater
import android.webkit.WebView
import android.widget.Button
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import edu.mit.octostudio.R

/** The views of res/layout/activity_main.xml, looked up once. */
class ActivityMainBinding(@JvmField val root: FrameLayout) {
    /**
     * Every lookup runs at construction, and the !! throws NullPointerException if the layout
     * lacks that id, so a missing view fails at inflate and not on first use.
     */
    @JvmField val webView = root.findViewById<WebView>(R.id.webView)!!
    @JvmField val cameraPreview = root.findViewById<PreviewView>(R.id.cameraPreview)!!
    @JvmField val cameraFrame = root.findViewById<ImageView>(R.id.cameraFrame)!!
    @JvmField val cameraMask = root.findViewById<ImageView>(R.id.cameraMask)!!
    @JvmField val cameraOverlay = root.findViewById<ImageView>(R.id.cameraOverlay)!!
    @JvmField val cameraImage = root.findViewById<ImageView>(R.id.cameraImage)!!
    /**
     * The error screen's views are looked up inside its own root, which must itself exist in the
     * main layout.
     */
    @JvmField val webViewError = WebviewErrorBinding(root.findViewById<ConstraintLayout>(R.id.webViewError)!!)

    /** The old-WebView screen (res/layout/webview_error.xml). */
    class WebviewErrorBinding(@JvmField val root: ConstraintLayout) {
        @JvmField val webViewVersionText = root.findViewById<TextView>(R.id.webViewVersionText)!!
        @JvmField val androidVersionText = root.findViewById<TextView>(R.id.androidVersionText)!!
        @JvmField val appVersionText = root.findViewById<TextView>(R.id.appVersionText)!!
        @JvmField val deviceNameText = root.findViewById<TextView>(R.id.deviceNameText)!!
        @JvmField val incompatibleWebViewLink = root.findViewById<TextView>(R.id.incompatibleWebViewLink)!!
        @JvmField val closeButton = root.findViewById<Button>(R.id.closeButton)!!
    }

    companion object {
        /**
         * Lets Java call ActivityMainBinding.inflate without going through Companion; the null
         * parent means the root gets no layout params from a container.
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMainBinding =
            ActivityMainBinding(inflater.inflate(R.layout.activity_main, null) as FrameLayout)
    }
}
