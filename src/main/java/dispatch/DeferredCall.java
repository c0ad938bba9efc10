package dispatch;

import kotlin.jvm.functions.Function1;

/**
 * Hands the value to the callback when run (posted to a Handler); kind does not change behaviour.
 */
public final class DeferredCall implements Runnable {
    public final Function1 callback;
    public final int kind;
    public final Object value;

    public DeferredCall(Function1 callback, int kind, Object value) {
        this.callback = callback;
        this.kind = kind;
        this.value = value;
    }

    @Override
    public final void run() {
        // Runs on the Handler's looper thread; value is passed as given, null included.
        this.callback.invoke(this.value);
    }
}
