// Stands in for androidx.appcompat's AppCompatActivity: an Activity with result launchers and back-press callbacks.
package androidx.appcompat.app

import android.app.Activity
import android.content.Intent
import androidx.activity.OnBackPressedDispatcher
import androidx.activity.result.ActivityResultCallback
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContract

open class AppCompatActivity : Activity() {
    /** Result handlers by the request code their launcher starts with. */
    private val resultHandlers = HashMap<Int, (Int, Intent?) -> Unit>()

    val onBackPressedDispatcher = OnBackPressedDispatcher { super.onBackPressed() }

    fun <I, O> registerForActivityResult(
        contract: ActivityResultContract<I, O>,
        callback: ActivityResultCallback<O>
    ): ActivityResultLauncher<I> {
        // Request codes here count up from 1, and registering works at any time. androidx instead
        // generates its codes and throws if an activity registers once it is started.
        val requestCode = resultHandlers.size + 1
        resultHandlers[requestCode] = { resultCode, data -> callback.onActivityResult(contract.parseResult(resultCode, data)) }
        return ActivityResultLauncher { input -> startActivityForResult(contract.createIntent(this, input), requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val handler = resultHandlers[requestCode]
        if (handler != null) {
            handler(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        onBackPressedDispatcher.onBackPressed()
    }
}
