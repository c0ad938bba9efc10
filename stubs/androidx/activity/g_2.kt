// Stands in for a helper of androidx.activity: f(activity) runs the activity's own back-press handling.
package androidx.activity

import android.app.Activity

object g_2 {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun f(activity: Activity) {
        activity.onBackPressed()
    }
}
