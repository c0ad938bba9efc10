/*
 * Lets a web page show video fullscreen by placing the page's custom view over the activity's
 * decor view and hiding the system bars, then undoing both when the page exits. onShowCustomView
 * saves the previous UI visibility and the page's callback; onHideCustomView restores the
 * visibility and notifies that callback, so a hide must follow a successful show.
 * activity.fullscreenRequested is true exactly while a custom view is attached.
 */
package app.core

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout
import edu.mit.octostudio.MainActivity
import edu.mit.octostudio.R

class FullscreenVideoChromeClient(val activity: MainActivity) : WebChromeClient() {

    var customView: View? = null
    var customViewCallback: CustomViewCallback? = null
    var savedUiVisibility: Int = 0

    override fun onShowCustomView(view: View, callback: CustomViewCallback) {
        // A second show while one view is active hides the current view instead of showing the new
        // one, and the new callback is not stored.
        if (customView != null) {
            onHideCustomView()
            return
        }
        activity.fullscreenRequested = true
        customView = view
        savedUiVisibility = activity.window.decorView.systemUiVisibility
        customViewCallback = callback
        val decor = activity.window.decorView as FrameLayout
        decor.addView(customView, FrameLayout.LayoutParams(
            FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT))
        activity.window.decorView.systemUiVisibility = (
            View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
            View.SYSTEM_UI_FLAG_FULLSCREEN or
            View.SYSTEM_UI_FLAG_IMMERSIVE
        )
    }

    override fun onHideCustomView() {
        val decor = activity.window.decorView as FrameLayout
        decor.removeView(customView)
        customView = null
        activity.window.decorView.systemUiVisibility = savedUiVisibility
        // The !! throws if a hide arrives without a prior show, because only onShowCustomView sets
        // the callback.
        customViewCallback!!.onCustomViewHidden()
        customViewCallback = null
        activity.fullscreenRequested = false
    }

    override fun getDefaultVideoPoster(): Bitmap? {
        if (customView == null) {
            return null
        }
        // While fullscreen, a 1x1 transparent drawable is returned as the poster; otherwise null
        // is returned.
        return BitmapFactory.decodeResource(activity.applicationContext.resources, R.drawable.transparent_1x1)
    }
}
