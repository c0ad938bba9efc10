/*
 * Reports camera preview information back to a pending native request once a camera status string
 * arrives. An "error" status is passed through as it is. Any other status produces a JSON object
 * with the size in density-independent units, whether a torch is available and whether free
 * rotation is allowed.
 */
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
    public final MainActivity activity;
    public final NativeRequest request;
    public final int width;
    public final int height;

    public CameraInfoReporter(NativeRequest request, int width, MainActivity activity, int height) {
        super(1);
        this.request = request;
        this.width = width;
        this.activity = activity;
        this.height = height;
    }

    @Override // kotlin.jvm.functions.Function1
    public final Unit invoke(String status) {
        // JSONObject.put declares JSONException, which the catch rethrows unwrapped.
        try {
            Intrinsics.checkNotNullParameter(status, "status");
            if (status.equals("error")) {
                this.request.onResult("error");
            } else {
                JSONObject response = new JSONObject();
                // Pixel sizes are divided by the screen density and rounded down, so a width of
                // 1080 at density 3 gives 360.0.
                response.put("width", Float.valueOf((float) Math.floor(this.width / this.activity.density)));
                response.put("height", Float.valueOf((float) Math.floor(this.height / this.activity.density)));
                CameraService cameraService = this.activity.cameraService;
                if (cameraService == null) {
                    // A null cameraService means the property was never set, so this throws
                    // instead of sending a report.
                    Intrinsics.throwUninitializedPropertyAccessException("cameraService");
                    throw null;
                }
                boolean hasFlash = false;
                // hasFlash is true only when hardware info is present and it reports both exists
                // and hasTorch.
                if (cameraService.hardware != null && cameraService.hardware.exists && cameraService.hardware.hasTorch) {
                    hasFlash = true;
                }
                response.put("hasFlash", hasFlash);
                response.put("canFreeRotate", this.activity.isPixelTablet());
                this.request.onResult(response.toString());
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
