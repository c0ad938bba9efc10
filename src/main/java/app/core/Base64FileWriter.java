package app.core;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;
import android.util.Base64;


import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Coroutine that decodes a Base64 string and writes it to the given file.
public final class Base64FileWriter extends SuspendLambda implements Function2<Object, Object, Object> {
    // The Base64-encoded data string to write to disk.
    public final String encoded;

    public final File file;

    public Base64FileWriter(File file, String encoded, Continuation continuation) {
        super(2, continuation);
        this.file = file;
        this.encoded = encoded;
    }

    // Runs the write on a new instance and returns Unit.
    @Override
    public final Object invoke(Object scope, Object completion) {
        // A fresh coroutine copy is built for each call, so this lambda's own state is never
        // reused between runs.
        Base64FileWriter writer = (Base64FileWriter) create(scope, (Continuation) completion);
        Unit unit = Unit.INSTANCE;
        // The write runs synchronously on the calling thread, and Unit is returned whatever
        // invokeSuspend yields.
        writer.invokeSuspend(unit);
        return unit;
    }

    // Creates a Base64FileWriter instance.
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new Base64FileWriter(this.file, this.encoded, continuation);
    }

    // Runs the coroutine and returns its result.
    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            // The streams are closed innermost first, so the buffer is flushed into the file
            // stream before that stream closes.
            FileOutputStream stream = new FileOutputStream(this.file);
            try {
                OutputStream buffered = new BufferedOutputStream(stream);
                try {
                    // A malformed string throws IllegalArgumentException
                    // before anything is written, leaving the file empty.
                    buffered.write(Base64.decode(this.encoded, Base64.DEFAULT));
                } catch (Throwable e) {
                    CloseableKt.closeFinally(buffered, e);
                    throw e;
                }
                CloseableKt.closeFinally(buffered, null);
            } catch (Throwable e) {
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            CloseableKt.closeFinally(stream, null);
            return Unit.INSTANCE;
        } catch (Throwable e) {
            // Checked exceptions such as IOException are rethrown unchanged, without being
            // wrapped.
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
