/*
 * Runs importProjectTask for the given Uri as a suspendable body and ignores its result. invoke
 * builds a fresh copy through create; label tells the first call, which starts the import, from a
 * later call that resumes after it.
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

// An incoming project file: runs importProjectTask, which stores it and sends osImportProject.
public final class ImportProjectTask extends SuspendLambda implements Function2<Object, Object, Object> {
    public final MainActivity activity;
    public final Uri uri;
    /**
     * 0 before the import starts, 1 after; with 1 the only thing left is to finish.
     */
    public int label;

    public ImportProjectTask(Uri uri, MainActivity activity, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.activity = activity;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // A new instance per start means each run begins at label 0.
        return ((ImportProjectTask) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new ImportProjectTask(this.uri, this.activity, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failure inside the import is rethrown here on resumption.
        ResultKt.throwOnFailure(result);
        if (this.label == 0) {
            this.label = 1;
            result = ImportProjectTaskKt.importProjectTask(this.uri, this.activity, this);
            // When the import suspends, the marker goes back to the caller; the later resumption
            // finds label 1 and just returns Unit.
            if (result == IntrinsicsKt.getCOROUTINE_SUSPENDED()) {
                return result;
            }
        }
        return Unit.INSTANCE;
    }
}
