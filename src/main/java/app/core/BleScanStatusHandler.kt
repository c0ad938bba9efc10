/*
 * Acts as one callback whose behavior is fixed by type at construction. Types 0 and 1 receive a
 * sound's duration, store it on the shared SoundEntry and load the sound into the audio host's
 * SoundPool, from a descriptor or from a path. Type 2 reacts to a permission status: on API 28 to
 * 30 it checks that location is enabled, then checks Bluetooth permissions and starts a
 * low-latency BLE scan. Any other type rechecks permissions and schedules a DelayedTask kept as
 * the manager's scanStopTask. Both BLE branches share that field and answer through the
 * StringCallbackRouter held in entryRefOrCallback.
 */
package app.core

import android.bluetooth.le.ScanFilter
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.AssetFileDescriptor
import android.location.LocationManager
import android.os.Build
import androidx.core.content.ContextCompat
import app.audio.AudioHost
import util.NativeUtils.log
import edu.mit.octostudio.MainActivity
import java.io.Serializable
import kotlin.jvm.internal.Ref

/**
 * The arguments are untyped and each branch casts them, so a type paired with the wrong arguments
 * fails with ClassCastException only when invoke runs, not at construction.
 */
class BleScanStatusHandler(
    val entryRefOrCallback: Serializable,   // sound entry ref or status callback
    val manager: Any?,                      // audio host or beacon manager
    val sourceOrActivity: Any?,             // asset descriptor, file path or activity
    val type: Int                           // 0, 1 load sound; 2 start scan; else schedule delayed task
) : (Any?) -> Unit {
    /**
     * result is a Number for types 0 and 1 and a status String otherwise; each branch casts it
     * without checking.
     */
    override fun invoke(result: Any?) {
        when (type) {
            0 -> { // duration retrieved, load sound from descriptor
                // toInt truncates a fractional duration, e.g. 1234.9 becomes 1234.
                val duration = (result as Number).toInt()
                // The ObjectRef lets the caller share one mutable SoundEntry slot; element must
                // already be set, or !! throws NullPointerException.
                val soundRef = entryRefOrCallback as Ref.ObjectRef<SoundEntry>
                soundRef.element!!.durationMs = duration
                log("SoundPool: Retrieved duration: $duration")
                val descriptor = sourceOrActivity as AssetFileDescriptor
                // Priority 1 is passed to SoundPool.load, and the returned sample id replaces any
                // earlier soundPoolId on the entry.
                soundRef.element!!.soundPoolId = (manager as AudioHost).soundPool.load(descriptor, 1)
                // The descriptor is closed right after load returns, so the caller must not close
                // or reuse it.
                descriptor.close()
            }
            1 -> { // duration retrieved, load sound from file path
                val duration = (result as Number).toInt()
                val soundRef = entryRefOrCallback as Ref.ObjectRef<SoundEntry>
                soundRef.element!!.durationMs = duration
                log("SoundPool: Retrieved duration: $duration")
                // Unlike branch 0, there is no descriptor to close, because the path String goes
                // to SoundPool directly.
                soundRef.element!!.soundPoolId = (manager as AudioHost).soundPool.load(sourceOrActivity as String, 1)
            }
            2 -> { // BLE scanning permission callback
                val status = result as String
                // Any status other than exactly "allowed" skips all scan work and is forwarded
                // unchanged at the end of this branch.
                if (status == "allowed") {
                    val beaconMgr = manager as BleBeaconManager
                    // Disabled location counts as a denial only on API 28 through 30; on other
                    // releases this check is skipped.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
                        val locManager = beaconMgr.activity.getSystemService(Context.LOCATION_SERVICE) as LocationManager
                        if (!locManager.isLocationEnabled) {
                            (entryRefOrCallback as StringCallbackRouter).invoke("not allowed")
                            return
                        }
                    }
                    var permissionsMissing = false
                    // The scanner is fetched lazily. If the adapter is null, the scanner stays
                    // null, startScan is skipped below, and "allowed" is still reported.
                    if (beaconMgr.scanner == null) {
                        beaconMgr.scanner = beaconMgr.adapter?.bluetoothLeScanner
                    }
                    // When a stop task is pending, this call only cancels and clears it:
                    // permissions are not rechecked and startScan is not called.
                    if (beaconMgr.scanStopTask != null) {
                        beaconMgr.scanStopTask!!.cancel()
                        beaconMgr.scanStopTask = null
                    } else {
                        log("BLE: Scanning started")
                        // An empty filter list means no filtering, so every advertisement reaches
                        // beaconMgr.scanCallback.
                        val filters = java.util.ArrayList<ScanFilter>()
                        val scanSettings = ScanSettings.Builder()
                            .setScanMode(ScanSettings.SCAN_MODE_LOW_LATENCY).build()
                        val bleScanPermissions = Permissions.bluetoothPermissions()
                        // The loop stops at the first permission that is not granted. For example,
                        // with two permissions where the first is denied, the second is never
                        // checked.
                        for (i in bleScanPermissions.indices) {
                            val permission = bleScanPermissions[i]
                            // sourceOrActivity must be a MainActivity. It is cast only inside the loop, so an
                            // empty permission list never touches it.
                            val activity = sourceOrActivity as MainActivity
                            if (ContextCompat.checkSelfPermission(
                                    activity.applicationContext,
                                    permission
                                ) != PackageManager.PERMISSION_GRANTED
                            ) {
                                permissionsMissing = true
                                break
                            }
                        }
                        // Reporting "not allowed" returns before the final "allowed" call, so
                        // every path through this branch invokes the callback exactly once.
                        if (permissionsMissing) {
                            (entryRefOrCallback as StringCallbackRouter).invoke("not allowed")
                            return
                        } else if (beaconMgr.scanner != null) {
                            beaconMgr.scanner!!.startScan(filters, scanSettings, beaconMgr.scanCallback)
                        }
                    }
                    (entryRefOrCallback as StringCallbackRouter).invoke("allowed")
                    return
                }
                (entryRefOrCallback as StringCallbackRouter).invoke(status)
            }
            else -> { // schedule delayed task
                // The status contract matches branch 2: only "allowed" triggers work, and any
                // other status is passed through as is.
                val status = result as String
                var resultStatus: String
                if (status == "allowed") {
                    resultStatus = "allowed"
                    val beaconMgr = manager as BleBeaconManager
                    // If a stop task is already pending, nothing is rescheduled and "allowed" is
                    // reported, so the earlier schedule stands.
                    if (beaconMgr.scanStopTask == null) {
                        var permissionsMissing = false
                        val bleScanPermissions = Permissions.bluetoothPermissions()
                        var i = 0
                        // This does the same first-denial search as the for loop in branch 2. i
                        // advances only while permissions are granted, and the loop exits at the
                        // end of the list or at the first denial.
                        while (true) {
                            if (i < bleScanPermissions.size) {
                                val permission = bleScanPermissions[i]
                                val activity = sourceOrActivity as MainActivity
                                if (ContextCompat.checkSelfPermission(
                                        activity.applicationContext,
                                        permission
                                    ) != PackageManager.PERMISSION_GRANTED
                                ) {
                                    permissionsMissing = true
                                    break
                                } else {
                                    i++
                                }
                            } else {
                                break
                            }
                        }
                        // A denial leaves scanStopTask null, so a later call of this type tries
                        // scheduling again.
                        if (permissionsMissing) {
                            resultStatus = "not allowed"
                        } else {
                            // The task is kept in scanStopTask so the scan branch (type 2) can cancel
                            // it.
                            beaconMgr.scanStopTask = DelayedTask(0, beaconMgr)
                            // timeoutMs must be non-negative, or schedule throws
                            // IllegalArgumentException.
                            beaconMgr.scheduler.schedule(beaconMgr.scanStopTask, beaconMgr.timeoutMs)
                        }
                    }
                } else {
                    resultStatus = status
                }
                (entryRefOrCallback as StringCallbackRouter).invoke(resultStatus)
            }
        }
    }
}
