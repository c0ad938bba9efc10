/*
 * Reacts to the end of each TextToSpeech synthesis. A finished id with a registered callback just
 * runs it, once. Otherwise the .wav written by SpeechEngine.speak is registered with AudioHost and
 * played through a SoundPlayAction, whose chain ends in a SoundDeleteAction. When the sound has no
 * entry yet, one is created with the play queued, and a MediaPlayer is prepared to learn the
 * duration, which its MediaPrepareListener passes to a BleScanStatusHandler. An IOException from
 * file handling is rethrown unchecked.
 */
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

public final class TtsProgressListener extends UtteranceProgressListener {
    public final SpeechEngine engine;

    public TtsProgressListener(SpeechEngine engine) {
        this.engine = engine;
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onDone(final String utteranceId) {
        try {
            SpeechEngine speechEngine = this.engine;
            // The callback runs at most once, since its entry is removed afterwards. No file is
            // played or deleted for this id.
            if (speechEngine.callbacks.containsKey(utteranceId)) {
                Function0 function0 = (Function0) speechEngine.callbacks.get(utteranceId);
                if (function0 != null) {
                    function0.invoke();
                }
                speechEngine.callbacks.remove(utteranceId);
            } else {
                Intrinsics.checkNotNull(utteranceId);
                // Same path that SpeechEngine.speak wrote, so id "a1" gives <filesDir>/a1.wav.
                final String path = speechEngine.context.getFilesDir() + "/" + utteranceId + ".wav";
                final SoundDeleteAction soundDeleteAction = new SoundDeleteAction(speechEngine, utteranceId);
                AudioHost audioHost = speechEngine.audioPool;
                final SoundPlayAction soundPlayAction = new SoundPlayAction(audioHost, utteranceId, soundDeleteAction);
                NativeUtils.log("SoundPool: Register sound: " + path + ", " + utteranceId);
                ArrayMap sounds = audioHost.sounds;
                // An entry that already exists is played at once with its stored sound id and
                // duration.
                if (sounds.get(utteranceId) != null) {
                    SoundEntry soundEntry = (SoundEntry) sounds.get(utteranceId);
                    Integer soundPoolId = Integer.valueOf(soundEntry.soundPoolId);
                    soundPlayAction.invoke(soundPoolId, Integer.valueOf(soundEntry.durationMs));
                } else {
                    final ObjectRef entryRef = new ObjectRef();
                    SoundEntry newEntry = new SoundEntry();
                    newEntry.durationMs = -1;
                    entryRef.element = newEntry;
                    newEntry.pending = soundPlayAction;
                    // Stored before preparing, so a repeated onDone for this id takes the branch
                    // above, even while durationMs is still -1.
                    sounds.put(utteranceId, newEntry);
                    // A MediaPlayer is prepared only to read the duration of the sound
                    if (StringsKt.contains(path, "mp3/", false)) {
                        Context context = audioHost.context;
                        Intrinsics.checkNotNull(context);
                        AssetFileDescriptor openFd = context.getAssets().openFd(path);
                        final BleScanStatusHandler loadSound = new BleScanStatusHandler(entryRef, audioHost, openFd, 0);
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        // kind 1 here and 0 below pick MediaPrepareListener branches that
                        // behave the same. The handler receives the descriptor or the path.
                        mediaPlayer.setOnPreparedListener(new MediaPrepareListener(mediaPlayer, loadSound, 1));
                        mediaPlayer.setDataSource(openFd.getFileDescriptor(), openFd.getStartOffset(), openFd.getLength());
                        mediaPlayer.prepare();
                    } else {
                        BleScanStatusHandler loadSound = new BleScanStatusHandler(entryRef, audioHost, path, 1);
                        MediaPlayer mediaPlayer = new MediaPlayer();
                        mediaPlayer.setOnPreparedListener(new MediaPrepareListener(mediaPlayer, loadSound, 0));
                        mediaPlayer.setDataSource(path);
                        mediaPlayer.prepare();
                    }
                }
            }
        } catch (IOException e) {
            // The IOException leaves onDone unchanged and unwrapped, though onDone declares no
            // checked exception.
            throw sneakyThrow(e);
        }
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onError(String utteranceId) {
        // Only logs; the file and any callback for this id stay in place.
        NativeUtils.log("SpeechEngine: error speaking " + utteranceId);
    }

    @Override // android.speech.tts.UtteranceProgressListener
    public final void onStart(String utteranceId) {
    }

    // Rethrows a checked exception without wrapping it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable throwable) throws T {
        // The unchecked cast lets a checked exception pass through as if it were unchecked. The
        // RuntimeException return type lets callers write throw.
        throw (T) throwable;
    }
}
