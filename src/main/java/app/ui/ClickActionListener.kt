/*
 * Routes a view click to one of four actions chosen by the action code at construction, casting
 * target to the type that action needs. Codes 0 and 2 act on an optional edit text held by target
 * and do nothing when it is null. Code 1 dismisses a controller. Any other code tries to open a
 * web page; when no app can handle it, the code selects the fallback link's text and simulates a
 * long press and a touch release on it.
 */
package app.ui

import android.content.Intent
import android.net.Uri
import android.text.Selection
import android.text.Spannable
import android.text.method.PasswordTransformationMethod
import android.view.InputDevice
import android.view.MotionEvent
import android.view.View
import util.NativeUtils.log
import edu.mit.octostudio.MainActivity

/**
 * A target of the wrong type for the action surfaces as ClassCastException on click, not at
 * construction.
 */
class ClickActionListener(
    val action: Int,           // 0=clear text, 1=dismiss, 2=password visibility toggle, else=open known-issues page
    val target: Any,           // depends on action
) : View.OnClickListener {

    override fun onClick(view: View) {
        when (action) {
            0 -> { // clear text
                val field = target as ClearableField
                val editText = field.editText
                if (editText != null) {
                    editText.text?.clear()
                    // The field is notified only after its text is actually cleared.
                    field.notifyCleared()
                }
            }
            1 -> {
                val controller = target as ProgressController
                controller.dismiss()
            }
            2 -> { // PasswordToggle
                val holder = target as PasswordToggleHolder
                val editText = holder.editText
                if (editText != null) {
                    // The selection end is saved before switching and restored afterwards, so
                    // toggling keeps the caret in place; a negative value means no selection, and
                    // nothing is restored.
                    val cursor = editText.selectionEnd
                    // A PasswordTransformationMethod means the text is masked and null shows plain
                    // text, so each click flips between the two.
                    if (editText.transformationMethod is PasswordTransformationMethod) {
                        editText.transformationMethod = null
                    } else {
                        editText.transformationMethod = PasswordTransformationMethod.getInstance()
                    }
                    if (cursor >= 0) editText.setSelection(cursor)
                    holder.afterToggle()
                }
            }
            else -> { // open known-issues page
                val activity = target as MainActivity
                val url = "https://octostudio.org/known-issues"
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                // resolveActivity returns null when no installed app handles the intent;
                // startActivity would then throw ActivityNotFoundException.
                if (intent.resolveActivity(activity.packageManager) != null) {
                    activity.startActivity(intent)
                } else {
                    log("No activity to handle VIEW intent")
                    val linkView = activity.binding.webViewError.incompatibleWebViewLink
                    // Enable text selection on the TextView
                    linkView.setTextIsSelectable(true)
                    Selection.selectAll(linkView.text as Spannable)
                    // Call performLongClick to trigger the selection UI or action mode
                    linkView.performLongClick()
                    // Simulate a touch release on the view to ensure UI focus
                    val xPos = linkView.width.toFloat()
                    val yPos = linkView.height.toFloat()
                    val timestamp = System.currentTimeMillis()
                    // The event time is 1 ms after the down time, and the meta state is 0.
                    val motionEvent = MotionEvent.obtain(
                        timestamp,
                        timestamp + 1,
                        MotionEvent.ACTION_UP,
                        xPos,
                        yPos,
                        0
                    )
                    motionEvent.source = InputDevice.SOURCE_TOUCHSCREEN
                    // Dispatch the touch event to the view
                    linkView.dispatchTouchEvent(motionEvent)
                    // recycle returns the event to the pool after dispatch, so it must not be used
                    // again.
                    motionEvent.recycle()
                }
            }
        }
    }
}
