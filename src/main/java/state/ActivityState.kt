package state

import android.content.Context
import android.content.res.Configuration
import android.provider.Settings
import androidx.activity.result.PickVisualMediaRequest
import androidx.activity.result.contract.ActivityResultContracts
import bridge.NativeRequest

/** The activity's pending requests and device facts that outlive a single command. */
object ActivityState {
    /** Answered by the create-document result (ActivityResultHandler kind 0). */
    @JvmField var saveRequest: NativeRequest? = null
    /** The project bytes written to the chosen document. */
    @JvmField var projectBytes: ByteArray? = null
    /**
     * Answered and cleared by LauncherCallback kind 8.
     */
    @JvmField var shareRequest: NativeRequest? = null
    /**
     * Answered and cleared by LauncherCallback for any kind other than 8.
     */
    @JvmField var shareRecordingRequest: NativeRequest? = null
    /** Answered with the imported image's name (importImageTask). */
    @JvmField var photosRequest: NativeRequest? = null
    /** An enterFullscreen, exitFullscreen or setLayoutOrientation request waiting for the rotation. */
    @JvmField var orientationRequest: NativeRequest? = null

    /**
     * One object for the whole process, so pending requests outlive an activity instance until
     * they are cleared.
     */
    fun setProjectBytes(bytes: ByteArray) { projectBytes = bytes }
    fun setSaveRequest(request: NativeRequest) { saveRequest = request }
    fun setShareRequest(request: NativeRequest) { shareRequest = request }
    fun setShareRecordingRequest(request: NativeRequest) { shareRecordingRequest = request }
    fun setPhotosRequest(request: NativeRequest) { photosRequest = request }

    fun photoPickerRequest(): PickVisualMediaRequest =
        PickVisualMediaRequest(ActivityResultContracts.PickVisualMedia.ImageOnly)

    /**
     * True for large and xlarge screens; the masked size class is compared, not pixels.
     */
    @JvmStatic
    fun isTablet(context: Context): Boolean =
        (context.resources.configuration.screenLayout and Configuration.SCREENLAYOUT_SIZE_MASK) >=
            Configuration.SCREENLAYOUT_SIZE_LARGE

    /**
     * A missing setting counts as off; only 1 means auto-rotate is on.
     */
    @JvmStatic
    fun isAutoRotateEnabled(context: Context): Boolean =
        Settings.System.getInt(context.contentResolver, Settings.System.ACCELEROMETER_ROTATION, 0) == 1
}
