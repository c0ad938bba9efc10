/*
 * Holds the Bluetooth LE state for beacon broadcasting and listening: the adapter, scanner and
 * advertiser, this device's random beacon id, and the last code state seen from each remote
 * beacon. Start and stop-listening requests go through runIfBluetoothEnabled, which asks for the
 * "ble" permission only when an adapter exists and is enabled, and passes the result string to a
 * callback object. parseBeaconPacket decodes incoming packets and forwards a payload to the main
 * handler only when a beacon's state changes.
 */
package app.core

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.bluetooth.le.BluetoothLeAdvertiser
import android.bluetooth.le.BluetoothLeScanner
import android.content.Context
import android.content.pm.PackageManager
import android.os.Bundle
import android.os.ParcelUuid
import androidx.core.content.ContextCompat
import messaging.MainHandler
import util.NativeUtils
import edu.mit.octostudio.MainActivity
import java.util.Timer
import java.util.TimerTask
import kotlin.random.Random

class BleBeaconManager(
    val activity: MainActivity,
    val handler: MainHandler
) {
    @JvmField val beaconId = Random.nextInt() + 1
    /**
     * Maps a remote beacon id to the last code state accepted from it, so repeated packets can be
     * dropped.
     */
    val lastStates = mutableMapOf<Int, Int>()
    @JvmField val adapter: BluetoothAdapter? = (activity.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter
    @JvmField var scanner: BluetoothLeScanner? = adapter?.bluetoothLeScanner
    @JvmField var advertiser: BluetoothLeAdvertiser? = adapter?.bluetoothLeAdvertiser

    @JvmField var advertiseCallback: BleAdvertiseCallback? = null
    @JvmField var advertising = false
    @JvmField var scanStopTask: DelayedTask? = null
    @JvmField var advertiseStopTask: TimerTask = NoOpTimerTask()
    /** The one thread that runs the scan and advertising stops, started when first needed. */
    val scheduler by lazy { Timer(true) }

    @JvmField val beaconUuid: ParcelUuid = ParcelUuid.fromString("2540b6b0-0001-4538-bcd7-7ecfb51297c1")
    @JvmField val serviceUuid: ParcelUuid = ParcelUuid.fromString("2540b6b0-0002-4538-bcd7-7ecfb51297c1")

    val timeoutMs = 6000L

    @JvmField val scanCallback = BleScanCallback(this)

    fun runIfBluetoothEnabled(activity: MainActivity, onResult: (String) -> Unit) {
        // A null adapter and a disabled adapter both report "disabled" without any permission
        // request.
        if (adapter != null && adapter.isEnabled) {
            Permissions.requestPermission(activity, "ble", onResult)
        } else {
            onResult("disabled")
        }
    }

    fun parseBeaconPacket(packet: IntArray) {
        // Eight entries are read below, so shorter packets are logged and dropped, and any entries
        // past index 7 are ignored.
        if (packet.size < 8) {
            NativeUtils.log("BLE: Invalid beacon packet size (${packet.size})")
            return
        }
        // Each entry is treated as one byte in big-endian order: entries 0x12, 0x34 give id 0x1234
        // = 4660.
        val beaconId = (packet[0] shl 8) or packet[1]
        val codeState = (packet[2] shl 8) or packet[3]

        // A packet repeating a known id's state is ignored; the first packet from any id always
        // passes.
        if (lastStates.containsKey(beaconId) && lastStates[beaconId] == codeState) {
            return
        }

        lastStates[beaconId] = codeState

        // Entries 4 to 7 form a 32-bit big-endian payload, so 0x00, 0x00, 0x01, 0x02 gives 258.
        val payload = (packet[4] shl 24) or (packet[5] shl 16) or (packet[6] shl 8) or packet[7]

        // The payload reaches the handler as what = 6, with the int stored under the key "msg".
        val msg = handler.obtainMessage()
        msg.what = 6
        val bundle = Bundle()
        bundle.putInt("msg", payload)
        msg.data = bundle
        handler.sendMessage(msg)
    }

    fun startAdvertising(activity: MainActivity, message: String, router: StringCallbackRouter) {
        // BeaconStartAction receives whatever result the check produces, including "disabled".
        runIfBluetoothEnabled(activity, BeaconStartAction(router, this, activity, message))
    }

    fun startListening(activity: MainActivity, router: StringCallbackRouter) {
        // The last argument, 2 here and 3 in stopListening, is the only difference between the
        // start-listening and stop-listening paths.
        runIfBluetoothEnabled(activity, BleScanStatusHandler(router, this, activity, 2))
    }

    fun stopAdvertising(activity: MainActivity) {
        NativeUtils.log("BLE: Stop Beacon Advertising")

        // advertiseStopTask starts as a NoOpTimerTask, so this works even if no beacon was ever started.
        advertiseStopTask.cancel()

        // Advertising is only stopped while every Bluetooth permission is granted
        val context = activity.applicationContext
        // A single missing permission is enough to skip the stop call.
        var granted = true
        for (permission in Permissions.bluetoothPermissions()) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                granted = false
                break
            }
        }

        if (granted) {
            advertiser?.stopAdvertising(advertiseCallback)
        }
        // The flag is cleared even when the stop call was skipped because a permission was
        // missing.
        advertising = false
    }

    fun stopListening(activity: MainActivity, router: StringCallbackRouter) {
        runIfBluetoothEnabled(activity, BleScanStatusHandler(router, this, activity, 3))
    }
}
