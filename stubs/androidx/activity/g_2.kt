// Stands in for androidx.activity's obfuscated helper g_2: f(activity) runs the activity's own back-press handling.
package androidx.activity

import android.app.Activity

object g_2 {
    @JvmStatic
    @Suppress("DEPRECATION")
    fun f(activity: Activity) {
        activity.onBackPressed()
    }
}
