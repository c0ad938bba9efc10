package app.core;

import kotlin.io.CloseableKt;
import kotlin.ResultKt;
import util.NativeUtils;
import android.content.Context;
import android.net.Uri;
import android.util.Base64;
import android.util.Base64OutputStream;

import kotlin.io.ByteStreamsKt;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Coroutine that returns the resource at the given path encoded as a Base64 string.
public final class EncodedFileReader extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    // Path of a file resource, or a content:// URI string.
    public final String path;

    public EncodedFileReader(String path, Context context, Continuation continuation) {
        super(2, continuation);
        this.path = path;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Builds a fresh instance for the given completion and runs it at once, returning the
        // encoded string.
        return ((EncodedFileReader) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Creates an EncodedFileReader instance.
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        return new EncodedFileReader(this.path, this.context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            String path = this.path;
            String encoded;
            try {
                Base64OutputStream base64Stream = new Base64OutputStream(stream, Base64.DEFAULT);
                try {
                    try {
                        Context context = this.context;
                        if (!StringsKt.contains(path, "content://", false)) {
                            InputStream input;
                            if (StringsKt.contains(path, "html/", false)) {
                                input = context.getAssets().open(path);
                            } else {
                                // resolveInside throws FileNotFoundException for a path that
                                // escapes the files directory, so that case lands in the same
                                // logged branch as a missing file.
                                input = new FileInputStream(resolveInside(context.getFilesDir(), path));
                            }
                            try (InputStream opened = input) {
                                ByteStreamsKt.copyTo(opened, base64Stream, 8192);
                            }
                        } else {
                            InputStream input = context.getContentResolver().openInputStream(Uri.parse(path));
                            // A null stream from the resolver writes nothing and gives an empty
                            // result without a log line.
                            if (input != null) {
                                try {
                                    ByteStreamsKt.copyTo(input, base64Stream, 8192);
                                } catch (Throwable e) {
                                    CloseableKt.closeFinally(input, e);
                                    throw e;
                                }
                                CloseableKt.closeFinally(input, null);
                            }
                        }
                    } catch (FileNotFoundException e) {
                        // Swallowing this exception lets the Base64 stream close normally and the
                        // method return an empty string instead of failing.
                        NativeUtils.log("Error file not found " + path);
                    }
                } catch (Throwable e) {
                    CloseableKt.closeFinally(base64Stream, e);
                    throw e;
                }
                // The Base64 stream must be closed before toString(), because closing flushes the
                // final padded block. DEFAULT adds line breaks every 76 characters.
                CloseableKt.closeFinally(base64Stream, null);
                encoded = stream.toString();
            } catch (Throwable e) {
                CloseableKt.closeFinally(stream, e);
                throw e;
            }
            CloseableKt.closeFinally(stream, null);
            return encoded;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Returns the file if it lies under base; a path pointing outside is treated as not found.
    public static File resolveInside(File base, String path) throws IOException {
        // Example: with base /data/files, the path ../x resolves canonically to /data/x, which
        // lacks the /data/files/ prefix and is rejected. The added separator stops a sibling such
        // as /data/files2 from matching, and an empty path, which resolves to the base itself, is
        // rejected too.
        File target = new File(base, path);
        String basePath = base.getCanonicalPath();
        if (!target.getCanonicalPath().startsWith(basePath + File.separator)) {
            throw new FileNotFoundException(path);
        }
        return target;
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
