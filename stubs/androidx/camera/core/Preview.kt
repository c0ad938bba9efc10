// Stands in for the camera library's Preview: the live feed use case, shown in a PreviewView's surface.
package androidx.camera.core

class Preview private constructor() : UseCase() {
    /** Where the feed is drawn (a PreviewView hands one out). */
    interface SurfaceProvider

    private var surfaceProvider: SurfaceProvider? = null

    fun setSurfaceProvider(surfaceProvider: SurfaceProvider?) {
        // Only stored here; the library starts sending frames to the provider.
        this.surfaceProvider = surfaceProvider
    }

    class Builder {
        fun build(): Preview = Preview()
    }
}
