package app.core;

import kotlin.ResultKt;
import util.NativeUtils;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import camera.CameraService;
import androidx.camera.core.Camera;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

// Switches the torch through the active camera while a session runs, else through the CameraManager
public final class SetTorchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CameraService cameraState;
    public final CameraHardware camera;

    public SetTorchContinuation(CameraService cameraState, CameraHardware camera, Continuation continuation) {
        super(2, continuation);
        this.cameraState = cameraState;
        this.camera = camera;
    }

    @Override
    public final Object invoke(Object obj, Object obj2) {
        return ((SetTorchContinuation) create((CoroutineScope) obj, (Continuation) obj2)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetTorchContinuation(this.cameraState, this.camera, continuation);
    }

    @Override
    public final Object invokeSuspend(Object obj) {
        ResultKt.throwOnFailure(obj);
        CameraService cameraState = this.cameraState;
        boolean sessionActive = cameraState.isRunning;
        CameraHardware camera = this.camera;
        Object result;
        if (sessionActive) {
            Camera activeCamera = (Camera) cameraState.activeCamera;
            // activeCamera must be initialised whenever sessionActive is true; otherwise this
            // throws rather than falling back to the CameraManager.
            if (activeCamera == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activeCamera");
                throw null;
            }
            // The returned future from enableTorch becomes the coroutine result and is not awaited
            // here.
            result = activeCamera.getCameraControl().enableTorch(camera.torchOn);
            Intrinsics.checkNotNullExpressionValue(result, "{\n                    ac\u2026Active)\n                }");
        } else {
            try {
                ((CameraManager) cameraState.cameraManager).setTorchMode(camera.cameraId, camera.torchOn);
            } catch (CameraAccessException e) {
                NativeUtils.log("setTorch Error: CameraAccessException " + e.getLocalizedMessage());
            }
            result = Unit.INSTANCE;
        }
        return result;
    }
}
