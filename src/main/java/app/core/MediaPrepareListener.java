/*
 * Prepared-listener that hands a media file's duration to a BleScanStatusHandler once the player
 * is ready, and frees the player.
 */
package app.core;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function1;

/**
 * Reads the prepared player's duration, releases player, then passes the duration in
 * milliseconds to the handler. Both kind branches do the same thing.
 */
public final class MediaPrepareListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer player;
    public final Function1 onDuration;
    /**
     * kind selects the branch in onPrepared; TtsProgressListener passes 1 for assets and 0 for
     * files.
     */
    public final int kind;

    public MediaPrepareListener(MediaPlayer player, Function1 onDuration, int kind) {
        this.kind = kind;
        this.player = player;
        this.onDuration = onDuration;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        switch (this.kind) {
            case 0:
                // onDuration must be a BleScanStatusHandler; any other Function1 fails here with
                // ClassCastException.
                BleScanStatusHandler handler = (BleScanStatusHandler) this.onDuration;
                // The duration is read before release, because a released MediaPlayer can no
                // longer be queried.
                int duration = mediaPlayer.getDuration();
                this.player.release();
                handler.invoke(Integer.valueOf(duration));
                return;
            default:
                BleScanStatusHandler sameHandler = (BleScanStatusHandler) this.onDuration;
                int sameDuration = mediaPlayer.getDuration();
                this.player.release();
                sameHandler.invoke(Integer.valueOf(sameDuration));
                return;
        }
    }
}
