package app.render;

import kotlin.jvm.functions.Function2;

/**
 * Posted by SoundPlayAction to run once a sound has finished playing: kind 1 passes the sound's
 * SoundPool id and duration to the release action.
 */
public final class PlaySoundRunnable implements Runnable {
    public final Function2 action;
    public final int soundPoolId;
    public final int durationMs;
    public final int kind;

    public PlaySoundRunnable(Function2 action, int soundPoolId, int durationMs, int kind) {
        this.action = action;
        this.soundPoolId = soundPoolId;
        this.durationMs = durationMs;
        this.kind = kind;
    }

    @Override
    public final void run() {
        // kind plays no part here: every runnable boxes the id and duration, because Function2
        // takes objects.
        this.action.invoke(Integer.valueOf(this.soundPoolId), Integer.valueOf(this.durationMs));
    }
}
