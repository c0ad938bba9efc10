/*
 * Runs importImageTask for the picked Uri as a suspendable body and returns Unit whatever it
 * returned. invoke builds a fresh copy through create; label tells the first call, which starts
 * the import, from the call that resumes once it is done.
 */
package app.core;

import android.net.Uri;

import edu.mit.octostudio.MainActivity;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// The picked photo: runs importImageTask, which stores it and answers the photos request.
public final class PhotoLoader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Uri uri;
    /**
     * 0 before importImageTask is called, 1 after; with 1 the body only finishes.
     */
    public int label;

    public PhotoLoader(Uri uri, MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each start works on its own copy, so label begins at 0 every time.
        return ((PhotoLoader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new PhotoLoader(this.uri, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // If the image import failed, its exception is rethrown here when the body resumes.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = ImportImageTaskKt.importImageTask(this.uri, this.activity, this);
            // A suspended import returns the marker; the resumption finds label 1 and finishes
            // with Unit.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
