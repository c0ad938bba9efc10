/*
 * Plays the sound registered under id on the host's SoundPool and records its stream id. It then
 * schedules a PlaySoundRunnable on the main thread after the entry's duration, carrying a
 * SoundReleaseAction that leads to the completion.
 */
package app.core;

import util.NativeUtils;
import android.os.Handler;
import android.os.Looper;
import android.util.ArrayMap;

import app.audio.AudioHost;
import app.render.PlaySoundRunnable;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

public final class SoundPlayAction extends Lambda implements Function2 {
    public final SoundDeleteAction completion;
    public final AudioHost host;
    public final String id;

    public SoundPlayAction(AudioHost host, String id, SoundDeleteAction completion) {
        super(2);
        this.host = host;
        this.id = id;
        this.completion = completion;
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object sampleId, Object duration) {
        // The registered id and duration arrive boxed; a non-Number throws ClassCastException.
        int registeredId = ((Number) sampleId).intValue();
        int reportedDuration = ((Number) duration).intValue();
        NativeUtils.log("Registered " + registeredId);
        SoundReleaseAction release = new SoundReleaseAction(this.completion, reportedDuration);
        String id = this.id;
        NativeUtils.log("SoundPool: Play sound ".concat(id));
        ArrayMap sounds = this.host.sounds;
        Object entry = sounds.get(id);
        // An entry must already exist in host.sounds for this id, or checkNotNull throws.
        Intrinsics.checkNotNull(entry);
        // The delay comes from the stored entry's durationMs, not from the duration passed in,
        // which only goes to the release action.
        int durationMs = ((SoundEntry) entry).durationMs;
        // Played at full left and right volume, priority 0, without looping, at normal rate.
        int soundPoolId = ((SoundEntry) entry).soundPoolId;
        ((SoundEntry) entry).streamId = this.host.soundPool.play(soundPoolId, 1.0f, 1.0f, 0, 0, 1.0f);
        // Release the sound once it has finished playing
        new Handler(Looper.getMainLooper()).postDelayed(new PlaySoundRunnable(release, soundPoolId, durationMs, 1), durationMs);
        return Unit.INSTANCE;
    }
}
