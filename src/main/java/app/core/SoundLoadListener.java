package app.core;

import util.NativeUtils;
import android.media.SoundPool;
import android.util.ArrayMap;

import app.audio.AudioHost;

import java.util.Iterator;
import java.util.Map;

import kotlin.jvm.internal.Intrinsics;

public final class SoundLoadListener implements SoundPool.OnLoadCompleteListener {
    public final AudioHost this$0;

    public SoundLoadListener(AudioHost obj) {
        this.this$0 = obj;
    }

    @Override // android.media.SoundPool.OnLoadCompleteListener
    public final void onLoadComplete(SoundPool pool, int num, int status) {
        SoundEntry soundObject;
        String name = null;
        AudioHost this$0 = this.this$0;
        Intrinsics.checkNotNullParameter(this$0, "this$0");
        ArrayMap soundArray = (ArrayMap) this$0.sounds;
        Iterator it = soundArray.entrySet().iterator();
        while (true) {
            if (!it.hasNext()) {
                soundObject = null;
                break;
            }
            Map.Entry el = (Map.Entry) it.next();
            String nameKey = (String) el.getKey();
            SoundEntry sObj = (SoundEntry) el.getValue();
            if (sObj.soundPoolId == num) {
                soundObject = sObj;
                break;
            }
        }
        if (soundObject != null) {
            Iterator it2 = soundArray.entrySet().iterator();
            while (true) {
                if (!it2.hasNext()) {
                    break;
                }
                Map.Entry el2 = (Map.Entry) it2.next();
                String nameKey2 = (String) el2.getKey();
                if (((SoundEntry) el2.getValue()).soundPoolId == num) {
                    name = nameKey2;
                    break;
                }
            }
            NativeUtils.log("SoundPool: Sample registered " + name);
            soundObject.pending.invoke(num, soundObject.durationMs);
            return;
        }
        NativeUtils.log("Error registering sound sample");
    }
}
