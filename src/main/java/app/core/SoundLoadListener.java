/*
 * Called by SoundPool when a sample finishes loading. It finds the host's sound entry with that
 * sample id, logs the entry's name and runs the entry's pending callback with the id and the
 * entry's duration. If no entry has that id, only an error is logged.
 */
package app.core;

import util.NativeUtils;
import android.media.SoundPool;
import android.util.ArrayMap;

import app.audio.AudioHost;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final AudioHost host;

    public SoundLoadListener(AudioHost host) {
        this.host = host;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool pool, int sampleId, int status) {
        SoundEntry loaded;
        String name = null;
        AudioHost host = this.host;
        Intrinsics.checkNotNullParameter(host, "host");
        ArrayMap sounds = host.sounds;
        Iterator entries = sounds.entrySet().iterator();
        while (true) {
            if (!entries.hasNext()) {
                loaded = null;
                break;
            }
            Map.Entry entry = (Map.Entry) entries.next();
            SoundEntry sound = (SoundEntry) entry.getValue();
            // Entries are matched by their SoundPool id, not by name.
            if (sound.soundPoolId == sampleId) {
                loaded = sound;
                break;
            }
        }
        if (loaded != null) {
            // A second pass over the same map finds the entry's name for the log. Both passes stop
            // at the first entry with this id in iteration order.
            Iterator names = sounds.entrySet().iterator();
            while (true) {
                if (!names.hasNext()) {
                    break;
                }
                Map.Entry entry = (Map.Entry) names.next();
                String key = (String) entry.getKey();
                if (((SoundEntry) entry.getValue()).soundPoolId == sampleId) {
                    name = key;
                    break;
                }
            }
            NativeUtils.log("SoundPool: Sample registered " + name);
            loaded.pending.invoke(sampleId, loaded.durationMs);
            return;
        }
        NativeUtils.log("Error registering sound sample");
    }
}
