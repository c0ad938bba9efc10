// Stands in for the camera library's ImageCapture: takes a photo with the bound camera and saves it as a
// JPEG file whose EXIF orientation turns it upright for the target rotation. The photo here is a plain
// solid image.
package androidx.camera.core

import android.graphics.Bitmap
import android.graphics.Color
import android.hardware.camera2.CameraCharacteristics
import android.media.ExifInterface
import android.net.Uri
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.Executor

class ImageCapture private constructor() : UseCase() {
    /** A Surface.ROTATION_* value: how the device is turned when the photo is taken. */
    var targetRotation = 0

    class OutputFileOptions private constructor(@JvmField val file: File) {
        class Builder(private val file: File) {
            fun build(): OutputFileOptions = OutputFileOptions(file)
        }
    }

    class OutputFileResults(@JvmField val savedUri: Uri?)

    interface OnImageSavedCallback {
        fun onImageSaved(outputFileResults: OutputFileResults)
        fun onError(exception: ImageCaptureException)
    }

    /** Writes the photo to the options' file, then calls back on executor. */
    fun takePicture(outputFileOptions: OutputFileOptions, executor: Executor, imageSavedCallback: OnImageSavedCallback) {
        // Here the whole save runs on executor; the library saves elsewhere and calls back on
        // executor.
        executor.execute {
            val camera = this.camera
            if (camera == null) {
                imageSavedCallback.onError(ImageCaptureException("Not bound to a valid Camera", null))
                return@execute
            }
            try {
                val file = outputFileOptions.file
                val bitmap = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888)
                bitmap.eraseColor(Color.GRAY)
                FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 90, it) }
                // The sensor's turn against the device's turn: back cameras subtract it, front cameras add it.
                val sensorDegrees = camera.characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION) ?: 0
                val deviceDegrees = targetRotation * 90
                val back = camera.characteristics.get(CameraCharacteristics.LENS_FACING) == CameraCharacteristics.LENS_FACING_BACK
                val degrees = if (back) (sensorDegrees - deviceDegrees + 360) % 360 else (sensorDegrees + deviceDegrees) % 360
                val exif = ExifInterface(file.path)
                exif.setAttribute(
                    ExifInterface.TAG_ORIENTATION,
                    when (degrees) {
                        90 -> ExifInterface.ORIENTATION_ROTATE_90
                        180 -> ExifInterface.ORIENTATION_ROTATE_180
                        270 -> ExifInterface.ORIENTATION_ROTATE_270
                        else -> ExifInterface.ORIENTATION_NORMAL
                    }.toString()
                )
                exif.saveAttributes()
                imageSavedCallback.onImageSaved(OutputFileResults(Uri.fromFile(file)))
            } catch (e: Exception) {
                imageSavedCallback.onError(ImageCaptureException("Cannot save capture result to specified location", e))
            }
        }
    }

    class Builder {
        /**
         * Rotation starts at 0 here; the library defaults it to the display's rotation at
         * creation.
         */
        fun build(): ImageCapture = ImageCapture()
    }
}
