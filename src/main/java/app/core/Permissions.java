/*
 * Maps permission group names to their Android permissions and resolves a request for a group to
 * "allowed" or "not allowed", asking the system only when a permission is missing. Groups are
 * built once, at class load. requestPermission looks up a group and answers at once when the group
 * is unknown, empty or fully granted. Otherwise it queues the callback on the group's
 * PermissionRequest and starts at most one system request per group while requesting is set.
 */
package app.core;

import util.NativeUtils;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import edu.mit.octostudio.MainActivity;

import java.util.Map;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.Pair;
import kotlin.collections.MapsKt;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public abstract class Permissions {
    /**
     * Keyed "video", "audio", "photos" and "ble"; request codes 0 to 3 identify each group in the
     * system's permission result.
     */
    public static final Map<String, PermissionRequest> permissionGroups;

    static {
        PermissionRequest videoRequest = new PermissionRequest(0, new String[]{"android.permission.CAMERA"});
        Pair videoGroup = new Pair("video", videoRequest);
        PermissionRequest audioRequest = new PermissionRequest(1, new String[]{"android.permission.RECORD_AUDIO"});
        Pair audioGroup = new Pair("audio", audioRequest);
        // From Android 13 the photos group needs nothing, so requestPermission answers "allowed"
        // without a prompt.
        String[] photoPermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? new String[0]
                : new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"};
        PermissionRequest photosRequest = new PermissionRequest(2, photoPermissions);
        Pair photosGroup = new Pair("photos", photosRequest);
        // The Bluetooth list is computed once, for the running API level.
        PermissionRequest bleRequest = new PermissionRequest(3, bluetoothPermissions());
        permissionGroups = MapsKt.mapOf(new Pair[]{videoGroup, audioGroup, photosGroup, new Pair("ble", bleRequest)});
    }

    /**
     * API 31 and up asks for advertise and scan; API 28 to 30 for legacy Bluetooth with fine
     * location; older versions for legacy Bluetooth with coarse location.
     */
    public static String[] bluetoothPermissions() {
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= Build.VERSION_CODES.S) {
            return new String[]{"android.permission.BLUETOOTH_ADVERTISE", "android.permission.BLUETOOTH_SCAN"};
        }
        if (sdk >= Build.VERSION_CODES.P) {
            return new String[]{"android.permission.BLUETOOTH", "android.permission.ACCESS_FINE_LOCATION"};
        }
        return new String[]{"android.permission.BLUETOOTH", "android.permission.ACCESS_COARSE_LOCATION"};
    }

    public static void requestPermission(MainActivity activity, String name, Function1 callback) {
        Intrinsics.checkNotNullParameter(name, "name");
        PermissionRequest permissionRequest = permissionGroups.get(name);
        // An unknown group name is answered "not allowed" right away.
        if (permissionRequest == null) {
            NativeUtils.log("Permission type " + name + " not found");
            callback.invoke("not allowed");
            return;
        }
        String[] permissions = permissionRequest.permissions;
        if (permissions.length == 0) {
            NativeUtils.log("No required permissions for '" + name + "' on API " + Build.VERSION.SDK_INT);
            callback.invoke("allowed");
            return;
        }

        Context applicationContext = activity.getApplicationContext();
        Intrinsics.checkNotNullExpressionValue(applicationContext, "activity.applicationContext");
        int length = permissions.length;
        int i = 0;
        while (i < length) {
            // At the first missing permission the callback is queued. Only the
            // first caller starts a system request; later callers wait on that same request. The
            // whole group is requested, including permissions already granted.
            if (ContextCompat.checkSelfPermission(applicationContext, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                permissionRequest.callbacks.add(callback);
                if (permissionRequest.requesting) {
                    NativeUtils.log("already requesting this permission");
                    return;
                }
                permissionRequest.requesting = true;
                ActivityCompat.requestPermissions(activity, permissions, permissionRequest.requestCode);
                return;
            }
            i++;
        }
        // Reached only when every permission in the group is already granted.
        callback.invoke("allowed");
    }
}
