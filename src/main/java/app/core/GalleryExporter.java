/*
 * Copies a file into a folder named OctoStudio under the shared Pictures directory, picking a name
 * that does not exist yet, and asks the media scanner to index the copy. The display name is split
 * into a base and an extension, and candidates are tried as base.ext, then base (1).ext, then base
 * (2).ext, and so on. It returns the file name used, or a string starting with "Error " when the
 * copy fails for a reason other than the name being taken.
 */
package app.core;

import kotlin.ResultKt;
import util.NativeUtils;
import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import kotlin.io.FileAlreadyExistsException;
import kotlin.io.FilesKt;

import java.io.File;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Coroutine that copies the given file into the Pictures/OctoStudio folder under a name not yet taken, then has it media-scanned.
public final class GalleryExporter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;
    public final String displayName;
    public final String sourcePath;

    public GalleryExporter(String sourcePath, String displayName, Context context, Continuation continuation) {
        super(2, continuation);
        this.sourcePath = sourcePath;
        this.displayName = displayName;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((GalleryExporter) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        Context context = this.context;
        return new GalleryExporter(this.sourcePath, this.displayName, context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        ResultKt.throwOnFailure(result);
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "OctoStudio");
        if (!dir.exists()) {
            // The result of mkdirs is only logged, and the method continues either way.
            NativeUtils.log(String.valueOf(dir.mkdirs()));
        }
        File source = new File(this.sourcePath);
        String name = this.displayName;
        int dotIndex = name.lastIndexOf(".");
        int counter = 0;
        String baseName;
        if (dotIndex == -1) {
            baseName = name;
        } else {
            baseName = name.substring(0, dotIndex);
        }
        // With no dot in the name, the whole name serves as both base and extension, so photo
        // becomes photo.photo, then photo (1).photo.
        String extension = name;
        int extensionDot = name.lastIndexOf(".");
        if (extensionDot != -1) {
            extension = name.substring(1 + extensionDot, name.length());
        }
        // While a file of that name exists, the name with " (n)" added is tried.
        while (true) {
            // Example: for cat.png the first try is cat.png and the next is cat (1).png, because
            // counter is read before it is incremented.
            String fileName = baseName + (counter > 0 ? " (" + counter + ")" : "") + "." + extension;
            counter++;
            File target = new File(dir, fileName);
            if (!target.exists()) {
                File copied = null;
                try {
                    // The false overwrite flag makes copyTo refuse an existing target, which
                    // covers a file created between the exists check and the copy.
                    FilesKt.copyTo(source, target, false, 8192);
                    copied = target;
                } catch (Exception e) {
                    // If a file of that name appeared first, the next name is tried. Any other failure,
                    // such as a missing source, ends the copy and drops its partial file.
                    if (!(e instanceof FileAlreadyExistsException)) {
                        target.delete();
                        return "Error " + e.getMessage();
                    }
                }
                if (copied != null) {
                    String[] paths = {target.toString()};
                    // Scanning makes the new image visible to gallery apps; with a null callback,
                    // the scan's result is not awaited.
                    MediaScannerConnection.scanFile(this.context, paths, null, null);
                    return fileName;
                }
            }
        }
    }
}
