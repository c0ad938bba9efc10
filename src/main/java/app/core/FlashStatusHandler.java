package app.core;

import android.os.Handler;

import camera.CameraService;
import dispatch.DeferredCall;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// variant 0 answers with the torch availability, any other variant posts the result on the main looper
public final class FlashStatusHandler extends Lambda implements Function1 {
    public final int variant;
    public final Object first;
    public final Object second;

    public FlashStatusHandler(Object first, int variant, Object second) {
        super(1);
        this.variant = variant;
        this.first = first;
        this.second = second;
    }

    @Override
    public final Object invoke(Object value) {
        // first and second swap roles by variant: variant 0 expects a StringCallbackRouter and a
        // CameraService, other variants an FfmpegService and a StringCallbackRouter.
        switch (this.variant) {
            case 0: {
                Intrinsics.checkNotNullParameter((String) value, "it");
                CameraHardware cameraHardware = ((CameraService) this.second).hardware;
                // With no hardware known the JSON carries the literal null, e.g.
                // {"hasFlash":null}; otherwise true or false.
                String status = "{\"hasFlash\":" + String.valueOf(cameraHardware != null ? Boolean.valueOf(cameraHardware.hasTorch) : null) + "}";
                ((StringCallbackRouter) this.first).invoke(status);
                return Unit.INSTANCE;
            }
            default: {
                String res = (String) value;
                Intrinsics.checkNotNullParameter(res, "res");
                // Posting to the main looper lets the callback run on the UI thread whatever
                // thread produced res.
                new Handler(((FfmpegService) this.first).context.getMainLooper()).post(new DeferredCall((StringCallbackRouter) this.second, 16, res));
                return Unit.INSTANCE;
            }
        }
    }
}
