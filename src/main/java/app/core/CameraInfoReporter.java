package app.core;

import bridge.NativeRequest;
import camera.CameraService;

import edu.mit.octostudio.MainActivity;

import org.json.JSONObject;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class CameraInfoReporter extends Lambda<Unit> implements Function1<String, Unit> {
    public final MainActivity $this_run;
    public final NativeRequest $this_runOnCompletion;
    public final int $width;
    public final int $height;

    public CameraInfoReporter(NativeRequest resultCallback, int width, MainActivity mainActivity, int height) {
        super(1);
        this.$this_runOnCompletion = resultCallback;
        this.$width = width;
        this.$this_run = mainActivity;
        this.$height = height;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(String str) {
        try {
            String status = str;
            Intrinsics.checkNotNullParameter(status, "status");
            if (status.equals("error")) {
                this.$this_runOnCompletion.onResult("error");
            } else {
                JSONObject response = new JSONObject();
                response.put("width", Float.valueOf((float) Math.floor(this.$width / this.$this_run.density)));
                response.put("height", Float.valueOf((float) Math.floor(this.$height / this.$this_run.density)));
                CameraService cameraState = this.$this_run.cameraService;
                if (cameraState == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("cameraService");
                    throw null;
                }
                boolean z = false;
                if (cameraState.hardware != null && ((CameraHardware) cameraState.hardware).exists && ((CameraHardware) cameraState.hardware).hasTorch) {
                    z = true;
                }
                response.put("hasFlash", z);
                response.put("canFreeRotate", this.$this_run.isPixelTablet());
                this.$this_runOnCompletion.onResult(response.toString());
            }
            return Unit.INSTANCE;
        } catch (Throwable th) {
            throw sneakyThrow(th);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable th) throws T {
        throw (T) th;
    }
}
