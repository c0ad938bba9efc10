// Stands in for the camera library's UseCase: what a provider binds to a camera (preview, image capture).
package androidx.camera.core

abstract class UseCase {
    /** The camera this use case is bound to, null while unbound. */
    @JvmField var camera: Camera? = null
}
