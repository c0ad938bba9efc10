/*
 * Keeps the resumed result and a label whose sign bit is set on each resume, then calls
 * NativeUtils.awaitTask again with itself so that method continues from its suspension point.
 */
package app.core;

import util.NativeUtils;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

// The continuation NativeUtils.awaitTask suspends and resumes with.
public final class StateMachineContinuation extends ContinuationImpl {
    public int label;
    public Object result;

    public StateMachineContinuation(Continuation continuation) {
        super(continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return NativeUtils.awaitTask(null, null, this);
    }
}
