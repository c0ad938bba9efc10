package app.async

import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/** Starts a coroutine body (a SuspendLambda such as PhotoLoader) on the main dispatcher. */
object Launcher {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun launch(task: Function2<CoroutineScope, Continuation<Unit>, Any?>): Job =
        MainScope().launch(Dispatchers.Main, block = task as suspend CoroutineScope.() -> Unit)
}
