package app.core;

import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Lambda;
import kotlin.Unit;

/**
 * Calls $this_play with its own first argument and the fixed $this_speak. The second argument is
 * only cast to a Number and then dropped.
 */
public final class SoundReleaseAction extends Lambda implements Function2 {
    public final SoundDeleteAction $this_play;
    public final int $this_speak;

    public SoundReleaseAction(SoundDeleteAction soundDeleteAction, int i) {
        super(2);
        this.$this_play = soundDeleteAction;
        this.$this_speak = i;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        int intValue = ((Number) obj).intValue();
        ((Number) obj2).intValue();
        this.$this_play.invoke(Integer.valueOf(intValue), Integer.valueOf(this.$this_speak));
        return Unit.INSTANCE;
    }
}
