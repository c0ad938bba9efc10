package app.core;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraManager;

import camera.CameraState;
import common.ActiveCamera;
import common.Helpers;
import coroutines.ContinuationImpl2;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;
import kotlinx.coroutines.CoroutineScope;

// Switches the torch through the active camera while a session runs, else through the CameraManager
public final class SetTorchContinuation extends ContinuationImpl2 implements Function2 {
    public final CameraState cameraState;
    public final CameraHardware camera;

    public SetTorchContinuation(CameraState cameraState, CameraHardware camera, Continuation continuation) {
        super(continuation);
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
        Helpers.throwOnFailure(obj);
        CameraState cameraState = this.cameraState;
        boolean sessionActive = cameraState.sessionActive;
        CameraHardware camera = this.camera;
        Object result;
        if (sessionActive) {
            ActiveCamera activeCamera = (ActiveCamera) cameraState.activeCamera;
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
                Helpers.log("setTorch Error: CameraAccessException " + e.getLocalizedMessage());
            }
            result = Unit.INSTANCE;
        }
        return result;
    }
}
