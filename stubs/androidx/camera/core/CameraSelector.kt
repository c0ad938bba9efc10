// Stands in for the camera library's CameraSelector: names which camera (front or back) a binding uses.
package androidx.camera.core

import android.hardware.camera2.CameraCharacteristics

class CameraSelector private constructor(
    /** CameraCharacteristics.LENS_FACING value the chosen camera has. */
    @JvmField val lensFacing: Int
) {
    companion object {
        @JvmField val DEFAULT_FRONT_CAMERA = CameraSelector(CameraCharacteristics.LENS_FACING_FRONT)
        @JvmField val DEFAULT_BACK_CAMERA = CameraSelector(CameraCharacteristics.LENS_FACING_BACK)
    }
}
