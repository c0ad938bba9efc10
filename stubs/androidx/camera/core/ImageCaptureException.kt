// Stands in for the camera library's ImageCaptureException: why a photo could not be taken or saved.
package androidx.camera.core

/**
 * Has no error code here, unlike the library's exception, which carries one.
 */
class ImageCaptureException(message: String, cause: Throwable?) : Exception(message, cause)
