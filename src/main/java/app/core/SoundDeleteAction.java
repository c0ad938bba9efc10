/*
 * Completion step for a spoken utterance. It deletes the utterance's synthesized file and drops it
 * from the engine's files map. It then posts a message with what = 5 and the utterance id to the
 * engine's handler, except for the "empty" warm-up utterance.
 */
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

public final class SoundDeleteAction extends Lambda implements Function2 {
    public final SpeechEngine engine;
    public final String utteranceId;

    public SoundDeleteAction(SpeechEngine engine, String utteranceId) {
        super(2);
        this.engine = engine;
        this.utteranceId = utteranceId;
    }

    /**
     * Both arguments are only cast to Number to check their type; a non-Number throws
     * ClassCastException.
     */
    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(Object soundPoolId, Object durationMs) {
        ((Number) soundPoolId).intValue();
        ((Number) durationMs).intValue();
        String id = this.utteranceId;
        // The utterance id must not be null.
        Intrinsics.checkNotNull(id);
        ArrayMap files = this.engine.files;
        // The file is deleted only while the id is still mapped, so a second call for the same id
        // skips deletion but still sends the message.
        if (files.containsKey(id)) {
            Object file = files.get(id);
            Intrinsics.checkNotNull(file);
            ((File) file).delete();
            files.remove(id);
        }
        // The "empty" utterance only warms up the engine and is not reported
        if (!id.equals("empty")) {
            Handler handler = this.engine.handler;
            Message message = handler.obtainMessage();
            Intrinsics.checkNotNullExpressionValue(message, "handler.obtainMessage()");
            message.what = 5;
            Bundle bundle = new Bundle();
            bundle.putString("id", id);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        return Unit.INSTANCE;
    }
}
