package futures;

import completion.ResultCompleter;

/** A ResultCallback whose callback is cast by kind: 2 passes the outcome on to a ResultCompleter. */
public final class CallbackAdapter implements ResultCallback {
    public final int kind;
    public final Object callback;

    public CallbackAdapter(int kind, Object callback) {
        this.kind = kind;
        this.callback = callback;
    }

    /**
     * Every kind casts callback to ResultCompleter, so any other callback type throws
     * ClassCastException.
     */
    @Override // futures.ResultCallback
    public final void onSuccess(Object value) {
        ((ResultCompleter) this.callback).set(value);
    }

    @Override // futures.ResultCallback
    public final void onFailure(Throwable failure) {
        ((ResultCompleter) this.callback).setException(failure);
    }
}
