/*
 * Imports a picked image by opening the URI three times: first to read the EXIF orientation, then
 * to read its size and check that it decodes, then to decode it for use, subsampled when large.
 * The bitmap is rotated upright and compressed as PNG. Its MD5 hex digest, left-padded with zeros
 * to 32 characters, becomes both the file name under the app's files directory and the returned
 * value. An empty string is returned when the image cannot be decoded, and other errors are
 * rethrown unchanged.
 */
package app.core;

import kotlin.ResultKt;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import android.media.ExifInterface;
import kotlin.io.FilesKt;
import kotlin.text.StringsKt;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.math.BigInteger;
import java.security.MessageDigest;

import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

// Coroutine that turns the chosen image upright by its EXIF orientation, scales it down, and saves it in the app's files as a PNG named by its MD5.
public final class ImageImporter extends SuspendLambda implements Function2<Object, Object, Object> {
    public final Context context;

    public final ContentResolver resolver;
    public final Uri uri;

    public ImageImporter(Uri uri, ContentResolver contentResolver, Context context, Continuation continuation) {
        super(2, continuation);
        this.uri = uri;
        this.resolver = contentResolver;
        this.context = context;
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((ImageImporter) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    // Creates an ImageImporter instance.
    @Override
    public final Continuation create(Object value, Continuation continuation) {
        ContentResolver contentResolver = this.resolver;
        Context context = this.context;
        return new ImageImporter(this.uri, contentResolver, context, continuation);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        try {
            ResultKt.throwOnFailure(result);
            ContentResolver resolver = this.resolver;
            Uri uri = this.uri;
            InputStream exifStream = resolver.openInputStream(uri);
            float rotation;
            if (exifStream != null) {
                // Orientation defaults to normal when the tag is missing, and flipped or
                // transposed values fall through to the no-rotation case.
                int orientation = new ExifInterface(exifStream).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                exifStream.close();
                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    rotation = 180.0F;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    rotation = 90.0F;
                } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    rotation = 270.0F;
                } else {
                    // 1.0 serves as the no-rotation marker, because only values above 1 trigger
                    // the rotate step below.
                    rotation = 1.0F;
                }
            } else {
                rotation = 1.0F;
            }
            InputStream boundsStream = resolver.openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            // An undecodable image returns an empty name and saves nothing.
            if (BitmapFactory.decodeStream(boundsStream, null, options) == null) {
                if (boundsStream != null) {
                    boundsStream.close();
                }
                return "";
            }
            if (boundsStream != null) {
                boundsStream.close();
            }
            InputStream imageStream = resolver.openInputStream(uri);
            float width = options.outWidth;
            Bitmap bitmap;
            // When the width or height exceeds 800, the image is decoded subsampled.
            if (!(width > 800.0F) && !(options.outHeight > 800.0F)) {
                bitmap = BitmapFactory.decodeStream(imageStream);
            } else {
                float widthScale = width / 800.0F;
                float heightScale = options.outHeight / 800.0F;
                BitmapFactory.Options sampleOptions = new BitmapFactory.Options();
                // The sample size is the larger ratio truncated to an integer: a 3200×1600 image
                // gives ratios 4.0 and 2.0, so inSampleSize is 4 and the result is 800×400. A
                // 1000×600 image gives 1 and decodes at full size.
                sampleOptions.inSampleSize = (int) (widthScale < heightScale ? heightScale : widthScale);
                bitmap = BitmapFactory.decodeStream(imageStream, null, sampleOptions);
                if (bitmap == null) {
                    if (imageStream != null) {
                        imageStream.close();
                    }
                    return "";
                }
            }
            if (imageStream != null) {
                imageStream.close();
            }
            // Rotation applies filtering and produces a new bitmap; at 90 and 270 degrees, width
            // and height swap.
            if (rotation > 1.0F) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotation);
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            }
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            // PNG is lossless, so the quality value 80 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 80, os);
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Signum 1 makes BigInteger read the digest as positive, and toString(16) drops
            // leading zeros, which padStart restores so the name always has 32 hex digits.
            String hash = new BigInteger(1, md.digest(os.toByteArray())).toString(16);
            String name = StringsKt.padStart(hash, 32, '0');
            // Identical PNG bytes produce the same name, so importing the same image again
            // rewrites its earlier file with equal content.
            File file = new File(this.context.getFilesDir(), name + ".png");
            byte[] bytes = os.toByteArray();
            FilesKt.writeBytes(file, bytes);
            os.close();
            return name;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows checked exceptions unchanged without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
