package app.core;

/**
 * Per-sound state in AudioHost.sounds. durationMs is -1 until the duration is known, and pending
 * holds the play action queued meanwhile. streamId is the stream it last played on.
 */
public final class SoundEntry {
    public int durationMs;
    public SoundPlayAction pending;
    public int soundPoolId;
    public int streamId;
}
