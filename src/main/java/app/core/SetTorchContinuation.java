/*
 * Coroutine body that applies CameraHardware.torchOn to the physical torch without ever
 * suspending. With a running session it returns the future that CameraX's enableTorch gives back.
 * Otherwise it calls CameraManager.setTorchMode with the camera id, logs a CameraAccessException
 * instead of letting it propagate, and returns Unit. create copies the service and camera into a
 * new instance each time the block is launched.
 */
package app.core;

import kotlin.ResultKt;
import util.NativeUtils;
import android.hardware.camera2.CameraAccessException;

import camera.CameraService;
import androidx.camera.core.Camera;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

// Switches the torch through the active camera while a session runs, else through the CameraManager
public final class SetTorchContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final CameraService cameraService;
    public final CameraHardware camera;

    public SetTorchContinuation(CameraService cameraService, CameraHardware camera, Continuation continuation) {
        super(2, continuation);
        this.cameraService = cameraService;
        this.camera = camera;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((SetTorchContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object obj, Continuation continuation) {
        return new SetTorchContinuation(this.cameraService, this.camera, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows a failure passed in when the coroutine is resumed.
        ResultKt.throwOnFailure(result);
        CameraService cameraService = this.cameraService;
        boolean sessionActive = cameraService.isRunning;
        CameraHardware camera = this.camera;
        Object torchResult;
        if (sessionActive) {
            Camera activeCamera = cameraService.activeCamera;
            // Throws if a session is marked running but activeCamera was never assigned.
            if (activeCamera == null) {
                Intrinsics.throwUninitializedPropertyAccessException("activeCamera");
                throw null;
            }
            torchResult = activeCamera.getCameraControl().enableTorch(camera.torchOn);
            Intrinsics.checkNotNullExpressionValue(torchResult, "{\n                    ac\u2026Active)\n                }");
        } else {
            try {
                // Only CameraAccessException is caught; any other exception from setTorchMode
                // reaches the caller.
                cameraService.cameraManager.setTorchMode(camera.cameraId, camera.torchOn);
            } catch (CameraAccessException e) {
                NativeUtils.log("setTorch Error: CameraAccessException " + e.getLocalizedMessage());
            }
            torchResult = Unit.INSTANCE;
        }
        return torchResult;
    }
}
