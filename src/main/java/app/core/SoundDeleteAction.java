package app.core;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.ArrayMap;

import java.io.File;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Cleanup after a synthesized sound: deletes its file, drops it from files, and reports the id to
 * the handler with what = 5. Both arguments are ignored.
 */
public final class SoundDeleteAction extends Lambda implements Function2 {
    public final SpeechEngine $engine;
    public final String $audioContext;

    public SoundDeleteAction(SpeechEngine speechEngine, String str) {
        super(2);
        this.$engine = speechEngine;
        this.$audioContext = str;
    }

    @Override // C1.Function2
    public final Object invoke(Object obj, Object obj2) {
        ((Number) obj).intValue();
        ((Number) obj2).intValue();
        SpeechEngine speechEngine = this.$engine;
        speechEngine.getClass();
        String id = this.$audioContext;
        // $audioContext is the utterance id and must not be null.
        Intrinsics.checkNotNull(id);
        ArrayMap files = speechEngine.files;
        // Guarded, so a repeated call for the same id deletes and removes nothing. The event is
        // still sent.
        if (files.containsKey(id)) {
            Object file = files.get(id);
            Intrinsics.checkNotNull(file);
            ((File) file).delete();
            files.remove(id);
        }
        // The "empty" utterance only warms up the engine and is not reported
        if (!id.equals("empty")) {
            Handler handler = speechEngine.handler;
            Message obtainMessage = handler.obtainMessage();
            Intrinsics.checkNotNullExpressionValue(obtainMessage, "handler.obtainMessage()");
            obtainMessage.what = 5;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            obtainMessage.setData(bundle);
            handler.sendMessage(obtainMessage);
        }
        return Unit.INSTANCE;
    }
}
