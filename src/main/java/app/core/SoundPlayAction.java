package app.core;

import util.NativeUtils;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import app.audio.AudioHost;
import app.render.PlaySoundRunnable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Takes (soundPoolId, durationMs) once a sound is registered, plays it, then schedules cleanup
 * after durationMs. The duration also becomes the second argument of the SoundDeleteAction call.
 */
public final class SoundPlayAction extends Lambda implements Function2 {
    public final SoundDeleteAction $completion;
    public final AudioHost $this_play;
    public final String $id;

    public SoundPlayAction(AudioHost audioHost, String str, SoundDeleteAction soundDeleteAction) {
        super(2);
        this.$this_play = audioHost;
        this.$id = str;
        this.$completion = soundDeleteAction;
    }

    @Override // C1.Function2
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        int intValue2 = ((Number) obj2).intValue();
        NativeUtils.log("Registered " + intValue);
        SoundReleaseAction soundReleaseAction = new SoundReleaseAction(this.$completion, intValue2);
        AudioHost audioHost = this.$this_play;
        audioHost.getClass();
        String id = this.$id;
        NativeUtils.log("SoundPool: Play sound ".concat(id));
        ArrayMap sounds = (ArrayMap) audioHost.sounds;
        Object entry = sounds.get(id);
        // The id must already be in audioHost.sounds; a missing entry fails here.
        Intrinsics.checkNotNull(entry);
        int durationMs = ((SoundEntry) entry).durationMs;
        Object entry2 = sounds.get(id);
        Intrinsics.checkNotNull(entry2);
        // Played once at full volume on both channels, priority 0, no looping, normal rate. The
        // delayed release below relies on the sound playing exactly once.
        int soundPoolId = ((SoundEntry) entry2).soundPoolId;
        ((SoundEntry) entry2).streamId = ((SoundPool) audioHost.soundPool).play(soundPoolId, 1.0f, 1.0f, 0, 0, 1.0f);
        // Release the sound once it has finished playing
        new Handler(Looper.getMainLooper()).postDelayed(new PlaySoundRunnable(soundReleaseAction, soundPoolId, durationMs, 1), durationMs);
        return Unit.INSTANCE;
    }
}
