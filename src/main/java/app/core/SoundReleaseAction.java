package app.core;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Calls completion with its own first argument and the fixed durationMs. The second argument is
 * only cast to a Number and then dropped.
 */
public final class SoundReleaseAction extends Lambda implements Function2 {
    public final SoundDeleteAction completion;
    public final int durationMs;

    public SoundReleaseAction(SoundDeleteAction completion, int durationMs) {
        super(2);
        this.completion = completion;
        this.durationMs = durationMs;
    }

    @Override
    public final Object invoke(Object sampleId, Object playedDuration) {
        int soundPoolId = ((Number) sampleId).intValue();
        ((Number) playedDuration).intValue();
        this.completion.invoke(Integer.valueOf(soundPoolId), Integer.valueOf(this.durationMs));
        return Unit.INSTANCE;
    }
}
