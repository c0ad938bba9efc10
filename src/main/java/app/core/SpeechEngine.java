/*
 * Wraps TextToSpeech so each utterance is synthesized to a .wav file named after its id in the
 * app's files directory. TtsProgressListener acts on the result when synthesis finishes. files
 * maps ids to those wav files, and callbacks maps ids to actions run instead of playback.
 * stopSound and stopAll stop streams on the shared AudioHost SoundPool. A silent "empty" utterance
 * is spoken once initialization succeeds.
 */
package app.core;

import util.NativeUtils;
import android.content.Context;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.util.ArrayMap;

import java.io.File;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import app.audio.AudioHost;
import messaging.MainHandler;

import kotlin.jvm.internal.Intrinsics;

public final class SpeechEngine implements TextToSpeech.OnInitListener {
    public final AudioHost audioPool;
    public final ArrayMap callbacks;
    public final Context context;
    public final ArrayMap files;
    public final MainHandler handler;
    public final float[] pitches;
    public final float[] speechRates;
    public int status;
    public int utteranceCounter;
    public final TextToSpeech tts;

    public SpeechEngine(Context context, MainHandler handler, AudioHost audioPool) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        Intrinsics.checkNotNullParameter(audioPool, "audioPool");
        this.context = context;
        this.handler = handler;
        this.audioPool = audioPool;
        // Rates and pitches are chosen by index 0 to 2 in speak; index 1 is the normal 1.0.
        this.speechRates = new float[]{0.2f, 1.0f, 3.5f};
        this.pitches = new float[]{0.5f, 1.0f, 2.0f};
        this.tts = new TextToSpeech(context, this);
        this.files = new ArrayMap();
        this.callbacks = new ArrayMap();
        this.tts.setOnUtteranceProgressListener(new TtsProgressListener(this));
        // Starts with the first locale of the device configuration; speak replaces it on each
        // call.
        this.tts.setLanguage(context.getResources().getConfiguration().getLocales().get(0));
    }

    public final void speak(String id, String text, String languageTag, int rateIndex, int pitchIndex) {
        Intrinsics.checkNotNullParameter(id, "id");
        // An index outside 0..2 throws ArrayIndexOutOfBoundsException. rateIndex 2 with pitchIndex
        // 0 gives rate 3.5 and pitch 0.5.
        float rate = this.speechRates[rateIndex];
        float pitch = this.pitches[pitchIndex];
        Locale locale = Locale.forLanguageTag(languageTag);
        if (locale == null) {
            locale = Locale.getDefault();
        }
        // Language, rate and pitch are set on the one shared engine and stay in effect for later
        // calls.
        tts.setLanguage(locale);
        tts.setSpeechRate(rate);
        tts.setPitch(pitch);
        Bundle bundle = new Bundle();
        bundle.putString("utteranceId", id);

        // Id "a1" is written to a1.wav in getFilesDir(). Reusing an id overwrites both the file
        // and its map entry.
        File file = new File(this.context.getFilesDir(), id + ".wav");
        this.files.put(id, file);
        // Completion arrives in TtsProgressListener.onDone with id as the utterance id.
        tts.synthesizeToFile(text, bundle, file, id);
    }

    public final void stopSound(String id) {
        Intrinsics.checkNotNullParameter(id, "id");
        ArrayMap sounds = this.audioPool.sounds;
        if (sounds.containsKey(id)) {
            SoundEntry soundEntry = (SoundEntry) sounds.get(id);
            this.audioPool.soundPool.stop(soundEntry.streamId);
            return;
        }
        // An id with no sound entry is only logged.
        NativeUtils.log("Error stopping sound ".concat(id));
    }

    public final void stopAll() {
        // Every sound in audioPool.sounds is stopped through stopSound.
        for (Map.Entry entry : (Set<Map.Entry>) this.audioPool.sounds.entrySet()) {
            String id = (String) entry.getKey();
            Intrinsics.checkNotNullExpressionValue(id, "id");
            stopSound(id);
        }
    }

    @Override // android.speech.tts.TextToSpeech.OnInitListener
    public final void onInit(int status) {
        // Other values are ignored.
        if (status != TextToSpeech.ERROR) {
            if (status == TextToSpeech.SUCCESS) {
                NativeUtils.log("SpeechEngine: TextToSpeech initialized");
                speak("empty", "", "en", 1, 1);
                return;
            }
            return;
        }
        NativeUtils.log("SpeechEngine: -1");
    }
}
