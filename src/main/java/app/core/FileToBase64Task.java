/*
 * Reads the file, asset or Uri at url as base64 through EncodedFileReader on the IO dispatcher and
 * answers the request with that text. invoke makes a fresh copy through create for each start.
 * invokeSuspend is a two-state machine keyed on label, so a call that resumes after the read goes
 * straight to the answer.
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

// fileToBase64 and getMedia: the file, html/ asset or content:// Uri at url as base64 (EncodedFileReader, on the IO dispatcher) answers the request.
public final class FileToBase64Task extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final NativeRequest request;
    public final String url;
    /**
     * 0 before the read starts, 1 once it has been started and the next call brings the base64
     * text.
     */
    public int label;

    public FileToBase64Task(String url, MainActivity activity, NativeRequest request, Continuation continuation) {
        super(2, continuation);
        this.url = url;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // A fresh instance per start means each run begins with label 0.
        return ((FileToBase64Task) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new FileToBase64Task(this.url, this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed read is rethrown here when the coroutine resumes, so the request is not
        // answered.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new EncodedFileReader(this.url, this.activity.getApplicationContext(), null), this);
            // If the read suspended, the marker is returned; the string arrives in the next
            // invokeSuspend, with label already 1.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        this.request.respond((String) result);
        return Unit.INSTANCE;
    }
}
