/*
 * Turns a permission status into a BLE beacon broadcast. When the status is "allowed", it fetches
 * the advertiser if needed and stops any running advertisement. It then builds a 13-byte
 * service-data packet from the manager's beacon id, a random message id and the integer parsed
 * from message, and starts non-connectable advertising. Every Bluetooth permission is re-checked
 * before the start call, and the outcome goes to resultCallback; any other status is passed
 * through unchanged.
 */
package app.core;

import util.NativeUtils;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.pm.PackageManager;

import edu.mit.octostudio.MainActivity;


import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;
import kotlin.random.Random;
import androidx.core.content.ContextCompat;
import kotlin.Unit;

/**
 * Handles the permission result for starting a beacon. Reports "allowed", "not allowed", "error"
 * or the unchanged status to resultCallback.
 */
public final class BeaconStartAction extends Lambda<Unit> implements Function1<String, Unit> {
    public final MainActivity activity;
    public final String message;
    public final StringCallbackRouter resultCallback;
    public final BleBeaconManager manager;

    public BeaconStartAction(StringCallbackRouter resultCallback, BleBeaconManager manager, MainActivity activity, String message) {
        super(1);
        this.resultCallback = resultCallback;
        this.manager = manager;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final Unit invoke(String status) {
        Intrinsics.checkNotNullParameter(status, "status");
        if (status.equals("allowed")) {
            BleBeaconManager bleBeaconManager = this.manager;
            // The advertiser is fetched lazily from the adapter and cached on the manager. With no
            // adapter it stays null, and the start call is later skipped.
            if (bleBeaconManager.advertiser == null) {
                BluetoothAdapter bluetoothAdapter = bleBeaconManager.adapter;
                bleBeaconManager.advertiser = bluetoothAdapter != null ? bluetoothAdapter.getBluetoothLeAdvertiser() : null;
            }
            if (bleBeaconManager.advertising) {
                bleBeaconManager.stopAdvertising(this.activity);
            }
            // Packet: beacon id, random message id, then the 32-bit payload
            byte[] packet = new byte[13];
            // Big-endian split: beaconId 0x1234 gives packet[0] = 0x12 and packet[1] = 0x34. Bits
            // above 16 are dropped.
            packet[0] = (byte) ((bleBeaconManager.beaconId >> 8) & 255);
            packet[1] = (byte) (bleBeaconManager.beaconId & 255);

            // Only the low 16 bits are sent. If nextInt returns Integer.MAX_VALUE, the sum wraps
            // to Integer.MIN_VALUE, whose low 16 bits are 0, so message id 0 can still occur.
            int messageId = Random.Default.nextInt() + 1;
            packet[2] = (byte) ((messageId >> 8) & 255);
            packet[3] = (byte) (messageId & 255);

            // message must be a decimal int, or NumberFormatException is thrown. 258 becomes 0, 0,
            // 1, 2. Bytes 8 to 12 stay zero, keeping the 13-byte length the scanner requires.
            int payload = Integer.parseInt(this.message);
            packet[4] = (byte) (payload >> 24);
            packet[5] = (byte) (payload >> 16);
            packet[6] = (byte) (payload >> 8);
            packet[7] = (byte) payload;

            // Uses the highest-frequency advertise mode and the highest transmit power, as a
            // non-connectable broadcast.
            AdvertiseSettings settings = new AdvertiseSettings.Builder()
                    .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY).setConnectable(false)
                    .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH).build();
            // The packet is sent as service data under beaconUuid, the key BleScanCallback reads
            // it back from; the device name is left out.
            AdvertiseData data = new AdvertiseData.Builder().addServiceData(bleBeaconManager.beaconUuid, packet).setIncludeDeviceName(false).build();
            BleAdvertiseCallback bleCallback = new BleAdvertiseCallback(bleBeaconManager, this.activity);
            bleBeaconManager.advertiseCallback = bleCallback;
            // Every Bluetooth permission for this API level must still be granted, or advertising
            // is not started and "not allowed" is reported.
            String[] blePermissions = Permissions.bluetoothPermissions();

            String result = "allowed";

            int length = blePermissions.length;
            int i = 0;
            while (true) {
                if (i < length) {
                    String permission = blePermissions[i];

                    if (ContextCompat.checkSelfPermission(this.activity.getApplicationContext(), permission) != PackageManager.PERMISSION_GRANTED) {
                        result = "not allowed";
                        break;
                    }
                    i++;
                } else {
                    // All permissions are granted. A null advertiser makes no start call, yet
                    // result stays "allowed"; only an Error thrown by startAdvertising turns it
                    // into "error".
                    NativeUtils.log("BLE: Start Beacon Advertising");
                    try {
                        BluetoothLeAdvertiser leAdvertiser = bleBeaconManager.advertiser;
                        if (leAdvertiser != null) {
                            leAdvertiser.startAdvertising(settings, data, bleCallback);
                        }
                    } catch (Error error) {
                        NativeUtils.log("BluetoothLEAdvertiser.startAdvertising error");
                        result = "error";
                    }
                    break;
                }
            }
            this.resultCallback.invoke(result);
        } else {
            // Any status other than "allowed", such as "not allowed", is forwarded unchanged and
            // nothing is broadcast.
            this.resultCallback.invoke(status);
        }
        return Unit.INSTANCE;
    }
}
