/*
 * Holds one camera's id, facing direction, whether it exists and whether it has a torch, plus a
 * mutable torchOn flag. Equality, hashing and text form use only the four constructor values, so
 * changing torchOn never changes how two instances compare or where they hash.
 */
package app.core;

import common.Direction;
import kotlin.jvm.internal.Intrinsics;

public final class CameraHardware {
    /**
     * The only mutable field; SetTorchContinuation reads it as the torch state to apply.
     */
    public boolean torchOn;
    public final String cameraId;
    public final Direction direction;
    public final boolean exists;
    public final boolean hasTorch;

    public CameraHardware(String cameraId, Direction direction, boolean exists, boolean hasTorch) {
        // The Kotlin check throws if direction is null; cameraId is allowed to be null.
        Intrinsics.checkNotNullParameter(direction, "direction");
        this.cameraId = cameraId;
        this.direction = direction;
        this.exists = exists;
        this.hasTorch = hasTorch;
    }

    @Override
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CameraHardware)) {
            return false;
        }
        CameraHardware other = (CameraHardware) obj;
        // cameraId may be null, as the constructor accepts it.
        return Intrinsics.areEqual(this.cameraId, other.cameraId) && Intrinsics.areEqual(this.direction, other.direction) && this.exists == other.exists && this.hasTorch == other.hasTorch;
    }

    @Override
    public final int hashCode() {
        // Builds ((h(id) * 31 + h(direction)) * 31 + exists) * 31 + hasTorch, where a null id
        // counts as 0 and each boolean counts as 1 or 0, matching the fields compared in equals.
        int hashCode = (this.cameraId == null ? 0 : this.cameraId.hashCode()) * 31;
        Direction direction = this.direction;
        boolean exists = this.exists;
        int result = (direction.hashCode() + hashCode) * 31;
        boolean hasTorch = this.hasTorch;
        return ((result + (exists ? 1 : 0)) * 31) + (hasTorch ? 1 : 0);
    }

    @Override
    public final String toString() {
        return "CameraHardware(id=" + this.cameraId + ", direction=" + this.direction + ", exists=" + this.exists + ", hasTorch=" + this.hasTorch + ")";
    }
}
