/*
 * TimerTask with an empty run, so scheduling or cancelling it has no effect.
 */
package app.core;

import java.util.TimerTask;

public final class NoOpTimerTask extends TimerTask {
    @Override
    public final void run() {
    }
}
