package a11y

import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.accessibility.AccessibilityNodeInfo
import android.webkit.WebView
import android.widget.FrameLayout
import app.core.ActivateClickListener
import databinding.ActivityMainBinding
import messaging.MainHandler
import org.json.JSONArray
import org.json.JSONObject

/**
 * Native elements laid over the page so a screen reader can reach the page's custom actions.
 * Each element is known by the id in its info; a click or an action is sent back to the page.
 */
class AccessibilityBridge(
    val webView: WebView?,
    val context: Context,
    val binding: ActivityMainBinding,
    val handler: MainHandler,
) {
    /**
     * Overlay views by element id; at most one per id.
     */
    val elements = mutableMapOf<String, View>()

    /**
     * position holds x, y, width and height in CSS pixels; actions holds the action names; info
     * holds the element's id and label. An element with the same id is replaced.
     */
    fun createActionsElement(position: JSONObject, actions: JSONArray, info: JSONObject) {
        val id = info.getString("id")
        // Any earlier view under this id is removed first, so re-creating an element moves it
        // instead of stacking a second.
        removeActionsElement(id)
        // CSS pixels to device pixels, truncated: width 100 at density 2.75 gives 275.
        val density = context.resources.displayMetrics.density
        val params = FrameLayout.LayoutParams(
            (position.getDouble("width") * density).toInt(),
            (position.getDouble("height") * density).toInt()
        )
        params.leftMargin = (position.getDouble("x") * density).toInt()
        params.topMargin = (position.getDouble("y") * density).toInt()
        val element = View(context)
        element.contentDescription = info.optString("label")
        element.importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_YES
        // A plain click goes to ActivateClickListener with the id; custom actions go through the
        // delegate below.
        element.setOnClickListener(ActivateClickListener(id, this))
        element.accessibilityDelegate = object : View.AccessibilityDelegate() {
            override fun onInitializeAccessibilityNodeInfo(host: View, node: AccessibilityNodeInfo) {
                super.onInitializeAccessibilityNodeInfo(host, node)
                // Custom action ids are the action's index offset past the standard action ids.
                for (i in 0 until actions.length()) {
                    node.addAction(AccessibilityNodeInfo.AccessibilityAction(ACTION_BASE + i, actions.getString(i)))
                }
            }

            override fun performAccessibilityAction(host: View, action: Int, args: Bundle?): Boolean {
                // Ids below ACTION_BASE or past the last action are standard actions, left to
                // default handling; ACTION_BASE + 2 is actions[2].
                val index = action - ACTION_BASE
                if (index < 0 || index >= actions.length()) {
                    return super.performAccessibilityAction(host, action, args)
                }
                val data = JSONObject()
                data.put("action", actions.getString(index))
                data.put("id", id)
                val response = JSONObject()
                response.put("id", id)
                response.put("data", data)
                // The page gets {"id": id, "data": {"action": name, "id": id}}.
                send(response.toString())
                return true
            }
        }
        binding.root.addView(element, params)
        elements[id] = element
    }

    fun removeActionsElement(id: String) {
        elements.remove(id)?.let { binding.root.removeView(it) }
    }

    fun announce(text: String) {
        // Does nothing when there is no WebView.
        webView?.announceForAccessibility(text)
    }

    /** Posts an element's click or action to the page. */
    fun send(message: String) {
        handler.activity.callNativeMessage("ACCESSIBILITY_ACTION", message)
    }

    companion object {
        const val ACTION_BASE = 0x01000000
    }
}
