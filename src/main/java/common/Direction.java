package common;

/**
 * The way a camera faces, as CameraManager's LENS_FACING reports it.
 */
public enum Direction {
    /**
     * CameraService starts at BACK and flip toggles between the two.
     */
    FRONT,
    BACK
}
