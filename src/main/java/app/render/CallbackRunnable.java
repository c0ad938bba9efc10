package app.render;

import bridge.NativeRequest;

// Acknowledges a request on the UI thread (kind 28: an update finished).
public final class CallbackRunnable implements Runnable {
    public final int kind;
    public final NativeRequest request;

    public CallbackRunnable(int kind, NativeRequest request) {
        this.kind = kind;
        this.request = request;
    }

    @Override
    public final void run() {
        // Acknowledges without a value; answers that carry one go through PayloadRunnable.
        NativeRequest.acknowledge(this.request);
    }
}
