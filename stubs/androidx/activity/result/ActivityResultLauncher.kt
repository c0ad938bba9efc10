// Stands in for androidx.activity.result.ActivityResultLauncher: starts the activity registered for a result.
package androidx.activity.result

fun interface ActivityResultLauncher<I> {
    fun launch(input: I)
}
