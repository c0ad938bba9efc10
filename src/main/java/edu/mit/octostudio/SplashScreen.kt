package edu.mit.octostudio

import android.app.Activity
import android.os.Bundle
import app.core.DelayedTask
import java.util.Timer

/** The launcher: shows the window briefly, then DelayedTask opens MainActivity and finishes this one. */
class SplashScreen : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // DelayedTask runs once after 500 ms on the Timer's own thread, not the UI thread.
        Timer().schedule(DelayedTask(3, this), 500L)
    }
}
