package app.core;

import util.NativeUtils;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.speech.tts.UtteranceProgressListener;
import android.util.ArrayMap;

import java.io.IOException;

import app.audio.AudioHost;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref.ObjectRef;
import kotlin.text.StringsKt;

/**
 * Handles synthesis completion. Ids with an entry in callbacks only run that function; all other
 * ids are played from their synthesized WAV file through audioPool.
 */
public final class TtsProgressListener extends UtteranceProgressListener {
    public final SpeechEngine engine;

    public TtsProgressListener(SpeechEngine speechEngine) {


        this.engine=speechEngine;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(final String utteranceId) {
        try {
            SpeechEngine speechEngine = this.engine;
            // Removed after running, so each callback runs once. A null entry is removed without
            // running anything.
            if (speechEngine.callbacks.containsKey(utteranceId)) {
                Function0 function0 = (Function0) speechEngine.callbacks.get(utteranceId);
                if (function0 != null) {
                    function0.invoke();
                }
                speechEngine.callbacks.remove(utteranceId);
            } else {
                Intrinsics.checkNotNull(utteranceId);
                // The same file SpeechEngine.speak wrote: filesDir/<id>.wav.
                final String str = speechEngine.context.getFilesDir() + "/" + utteranceId + ".wav";
                final SoundDeleteAction soundDeleteAction = new SoundDeleteAction(speechEngine, utteranceId);
                AudioHost audioHost = speechEngine.audioPool;
                audioHost.getClass();

                final SoundPlayAction soundPlayAction = new SoundPlayAction(audioHost, utteranceId, soundDeleteAction);
                NativeUtils.log("SoundPool: Register sound: " + str + ", " + utteranceId);
                ArrayMap arrayMap = (ArrayMap) audioHost.sounds;
                // An id already registered plays again at once with its stored SoundPool id and
                // duration.
                if (arrayMap.get(utteranceId) != null) {
                    SoundEntry soundEntry = (SoundEntry) arrayMap.get(utteranceId);

                    Integer valueOf = Integer.valueOf(soundEntry.soundPoolId);

                    SoundEntry soundEntry2 = (SoundEntry) arrayMap.get(utteranceId);

                    soundPlayAction.invoke(valueOf, Integer.valueOf(soundEntry2.durationMs));
                } else {
                    final ObjectRef objectRef = new ObjectRef();
                    SoundEntry soundEntry3 = new SoundEntry();
                    // -1 marks the duration as unknown until the player reports it. pending keeps
                    // the play action for later.
                    soundEntry3.durationMs = -1;
                    objectRef.element = soundEntry3;
                    soundEntry3.pending = soundPlayAction;
                    arrayMap.put(utteranceId, soundEntry3);
                    // A MediaPlayer is prepared only to read the duration of the sound
                    if (StringsKt.contains(str, "mp3/", false)) {
                        Context context = (Context) audioHost.context;
                        Intrinsics.checkNotNull(context);

                        // Assets are read through a descriptor with start offset and length,
                        // because the asset may lie inside a larger file.
                        AssetFileDescriptor openFd = context.getAssets().openFd(str);

                        final BleScanStatusHandler bleScanStatusHandler = new BleScanStatusHandler(objectRef, audioHost, openFd, 0);
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        // $this_apply 1 here and 0 below pick MediaPrepareListener branches that
                        // behave the same. The handler receives the descriptor or the path.
                        mediaPlayer.setOnPreparedListener(new MediaPrepareListener(mediaPlayer, bleScanStatusHandler, 1));
                        mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                        // Synchronous. An unreadable source throws IOException, which is rethrown
                        // unchecked below.
                        mediaPlayer.prepare();
                    } else {

                        BleScanStatusHandler bleScanStatusHandler2 = new BleScanStatusHandler(objectRef, audioHost, str, 1);
                        MediaPlayer mediaPlayer2 = new MediaPlayer();

                        mediaPlayer2.setOnPreparedListener(new MediaPrepareListener(mediaPlayer2, bleScanStatusHandler2, 0));
                        mediaPlayer2.setDataSource(str);
                        mediaPlayer2.prepare();
                    }
                }
            }
        } catch (IOException e) {
            // onDone cannot declare IOException, so it propagates to the caller of onDone without
            // wrapping.
            throw sneakyThrow(e);
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String str) {
        // Only logged. The id's file and callback entry are left in place.
        NativeUtils.log("SpeechEngine: error speaking " + str);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String str) {
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        throw (T) throwable;
    }
}
