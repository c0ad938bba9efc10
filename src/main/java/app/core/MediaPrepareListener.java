package app.core;

import android.media.MediaPlayer;

import kotlin.jvm.functions.Function1;

/**
 * Reads the prepared player's duration, releases $duration, then passes the duration in
 * milliseconds to the handler. Both $this_apply branches do the same thing.
 */
public final class MediaPrepareListener implements MediaPlayer.OnPreparedListener {
    public final MediaPlayer $duration;
    public final Function1 $solicitAndAwardId;
    public final int $this_apply;


    public MediaPrepareListener(MediaPlayer mediaPlayer, Function1 lambda, int i) {
        this.$this_apply =i;
        this.$duration = mediaPlayer;
        this.$solicitAndAwardId = lambda;
    }

    @Override // android.media.MediaPlayer.OnPreparedListener
    public final void onPrepared(MediaPlayer mediaPlayer) {
        int i = this.$this_apply;
        MediaPlayer mediaPlayer2 = this.$duration;
        Function1 lambda = this.$solicitAndAwardId;
        switch (i) {
            case 0:
                BleScanStatusHandler bleScanStatusHandler = (BleScanStatusHandler) lambda;

                // Read before release() because the same player is released next and can no longer
                // be queried after that.
                int duration = mediaPlayer.getDuration();


                mediaPlayer2.release();
                bleScanStatusHandler.invoke(Integer.valueOf(duration));
                return;
            default:
                BleScanStatusHandler bleScanStatusHandler2 = (BleScanStatusHandler) lambda;

                int duration2 = mediaPlayer.getDuration();

                mediaPlayer2.release();
                bleScanStatusHandler2.invoke(Integer.valueOf(duration2));
                return;
        }
    }
}
