package app.core;

import java.util.Timer;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class DelayedTrigger {
    // One daemon thread, started at the first firing, resets every trigger, rather than a new
    // Timer thread for each firing. check runs on the main thread, where sensor events arrive.
    public static Timer resetTimer;
    public final Lambda action;
    public boolean fired;
    public final int interval;
    public final float threshold;

    public DelayedTrigger(float threshold, int interval, Function0 action) {
        this.threshold = threshold;
        this.interval = interval;
        this.action = (Lambda) action;
    }

    /**
     * Runs the action when value reaches threshold (inclusive). Further values are then ignored
     * until DelayedTask resets fired after interval milliseconds.
     */
    public final void check(float value) {
        if (value < threshold) {
            return;
        }
        if (this.fired) {
            return;
        }
        ((Function0) this.action).invoke();
        // Set only after invoke. If the action throws, fired stays false and no reset timer is
        // scheduled.
        this.fired = true;
        if (resetTimer == null) {
            resetTimer = new Timer(true);
        }
        resetTimer.schedule(new DelayedTask(2, this), (long) this.interval);
    }
}
