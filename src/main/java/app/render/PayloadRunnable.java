package app.render;

import bridge.NativeRequest;

// Answers a request on the UI thread with a value: kind 17 the inserted row id, kind 18 the query result.
public final class PayloadRunnable implements Runnable {
    public final int kind;
    public final NativeRequest request;
    public final Object value;

    public PayloadRunnable(NativeRequest request, int kind, Object value) {
        this.kind = kind;
        this.request = request;
        this.value = value;
    }

    @Override
    public final void run() {
        // The value is sent as text: a row id 42 becomes "42", and null becomes "null".
        this.request.respond(String.valueOf(this.value));
    }
}
