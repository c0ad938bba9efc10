package app.core;

import bridge.NativeRequest;

/** Posted by NativeUtils.vibrate to run when the pattern is over: answers the request with its id. */
public final class VibrateCallback implements Runnable {
    public final NativeRequest request;
    public final String id;
    public final int kind;

    /**
     * id is the answer sent back once the vibration pattern ends.
     */
    public VibrateCallback(NativeRequest request, String id, int kind) {
        this.request = request;
        this.id = id;
        this.kind = kind;
    }

    @Override
    public final void run() {
        this.request.respond(this.id);
    }
}
