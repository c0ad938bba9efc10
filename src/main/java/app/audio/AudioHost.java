package app.audio;

import android.content.Context;
import android.media.SoundPool;
import android.util.ArrayMap;

import app.core.SoundLoadListener;

/**
 * The app's SoundPool. sounds maps a sound's id to its SoundEntry; context opens assets for sounds
 * read from there. SoundLoadListener plays each sound once it is loaded.
 */
public final class AudioHost {
    public Context context;
    public final ArrayMap sounds = new ArrayMap();
    public final SoundPool soundPool;

    public AudioHost(int maxStreams) {
        // maxStreams bounds how many sounds can play at once.
        this.soundPool = new SoundPool.Builder().setMaxStreams(maxStreams).build();
        // Set right after building, before any sound can be loaded, so no completed load is
        // missed.
        this.soundPool.setOnLoadCompleteListener(new SoundLoadListener(this));
    }
}
