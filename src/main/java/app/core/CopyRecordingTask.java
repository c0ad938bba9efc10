/*
 * Copies a recording through GalleryExporter on the IO dispatcher and then answers the request
 * with the string that came back. invoke builds a fresh copy through create, so each start begins
 * in its own state. invokeSuspend is a two-state machine keyed on label: the first call starts the
 * copy, and the resuming call carries its result.
 */
package app.core;

import bridge.NativeRequest;

import edu.mit.octostudio.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;

// copyRecordingToPhotos: copies the recording into the pictures folder as outputName (GalleryExporter, on the IO dispatcher) and answers the name it got.
public final class CopyRecordingTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String outputName;
    public final String recordingName;
    public final NativeRequest request;
    /**
     * 0 until the copy has been started, then 1; a call made with label 1 takes the passed result
     * as the exported name.
     */
    public int label;

    public CopyRecordingTask(String recordingName, String outputName, MainActivity activity, NativeRequest request, Continuation continuation) {
        super(2, continuation);
        this.recordingName = recordingName;
        this.outputName = outputName;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // A fresh instance per start keeps label at 0 for that run.
        return ((CopyRecordingTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new CopyRecordingTask(this.recordingName, this.outputName, this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the copy failed, the exception is rethrown here when the coroutine resumes, so no
        // answer is sent.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new GalleryExporter(this.recordingName, this.outputName, this.activity.getApplicationContext(), null), this);
            // When withContext suspends, the marker goes back to the caller; the copy's result
            // comes in a later invokeSuspend with label 1, which skips straight to respond.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        this.request.respond((String) result);
        return Unit.INSTANCE;
    }
}
