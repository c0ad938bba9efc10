/*
 * Holds one permission group's request code and permission names, the callbacks waiting on it, and
 * whether a system request is underway.
 */
package app.core;

import java.util.ArrayList;

public final class PermissionRequest {
    public final ArrayList callbacks;
    public boolean requesting;
    public final int requestCode;
    public final String[] permissions;

    public PermissionRequest(int requestCode, String[] permissions) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.callbacks = new ArrayList();
    }
}
