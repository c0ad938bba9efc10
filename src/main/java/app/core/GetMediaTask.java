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

// getMedia: the filesDir file named md5 as base64 (EncodedFileReader, on the IO dispatcher) answers the request.
public final class GetMediaTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final String md5;
    public final NativeRequest request;
    public int label;

    public GetMediaTask(String md5, MainActivity activity, NativeRequest request, Continuation continuation) {
        super(2, continuation);
        this.md5 = md5;
        this.activity = activity;
        this.request = request;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GetMediaTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new GetMediaTask(this.md5, this.activity, this.request, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = BuildersKt.withContext(Dispatchers.getIO(), new EncodedFileReader(this.md5, this.activity.getApplicationContext(), null), this);
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        this.request.respond((String) result);
        return Unit.INSTANCE;
    }
}
