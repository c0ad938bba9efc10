/*
 * Decodes beacon packets from BLE scan results and hands them to the manager's parseBeaconPacket
 * as arrays of unsigned byte values. A result is read first from service data under beaconUuid,
 * which must be exactly 13 bytes. When that key is absent, a result that lists serviceUuid among
 * its service UUIDs is read from its device name instead, as hex digit pairs. Batch results and
 * scan failures are only logged.
 */
package app.core;

import util.NativeUtils;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kotlin.collections.CollectionsKt;

public final class BleScanCallback extends ScanCallback {
    public final BleBeaconManager manager;

    public BleScanCallback(BleBeaconManager manager) {
        this.manager = manager;
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onBatchScanResults(List results) {
        super.onBatchScanResults(results);
        NativeUtils.log("BLE: Batch results: " + results);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int errorCode) {
        super.onScanFailed(errorCode);
        NativeUtils.log("BLE: Scan failed " + errorCode);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int callbackType, ScanResult scanResult) {
        super.onScanResult(callbackType, scanResult);
        BleBeaconManager bleBeaconManager = this.manager;
        ScanRecord scanRecord = scanResult != null ? scanResult.getScanRecord() : null;
        if (scanRecord != null) {
            Map serviceData = scanRecord.getServiceData();
            // When the beaconUuid key is present this branch always returns, so the device-name
            // path is never tried, even if the bytes are null or the wrong length.
            if (serviceData != null && serviceData.containsKey(bleBeaconManager.beaconUuid)) {
                byte[] serviceBytes = scanRecord.getServiceData().get(bleBeaconManager.beaconUuid);
                if (serviceBytes != null) {
                    // Any length other than 13 is dropped, matching the size BeaconStartAction
                    // builds.
                    if (serviceBytes.length != 13) {
                        return;
                    }
                    int[] packet = new int[serviceBytes.length];
                    int length = serviceBytes.length;
                    for (int index = 0; index < length; index++) {
                        // Java bytes are signed; adding 256 maps them to 0..255, so the byte 0xFF,
                        // read as -1, becomes 255.
                        int value = serviceBytes[index];
                        if (value < 0) {
                            value += 256;
                        }
                        packet[index] = value;
                    }
                    bleBeaconManager.parseBeaconPacket(packet);
                }
                return;
            }
        }
        if (scanRecord != null) {
            List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
            // Results that do not list serviceUuid are ignored.
            if (serviceUuids == null || !serviceUuids.contains(bleBeaconManager.serviceUuid)) {
                return;
            }

            // The device name carries the packet as pairs of hex digits
            String deviceName = scanRecord.getDeviceName();

            if (deviceName != null) {
                int nameLength = deviceName.length();
                int pairCount = nameLength / 2;
                // Capacity is one slot per pair, plus one for a trailing single digit when the
                // length is odd.
                ArrayList pairs = new ArrayList((nameLength % 2 == 0 ? 0 : 1) + pairCount);
                int start = 0;
                while (start >= 0 && start < nameLength) {
                    int end = start + 2;
                    // Takes two characters at a time, with a shorter last piece when the name
                    // length is odd: "0A1F3" splits into "0A", "1F", "3".
                    pairs.add(deviceName.subSequence(start, (end < 0 || end > nameLength) ? nameLength : end).toString());
                    start = end;
                }
                ArrayList values = new ArrayList(CollectionsKt.collectionSizeOrDefault(pairs, 10));
                Iterator pairIterator = pairs.iterator();
                while (pairIterator.hasNext()) {
                    // A name that is not hex pairs is another device's, not a beacon packet: it is
                    // dropped. No length check is made on this path.
                    try {
                        // Each piece is parsed as base 16: "0A" gives 10, "1F" gives 31, "3" gives
                        // 3.
                        values.add(Integer.valueOf(Integer.parseInt((String) pairIterator.next(), 16)));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // Unboxes the list, in name order, into the int array that parseBeaconPacket
                // takes.
                int[] packet = new int[values.size()];
                Iterator valueIterator = values.iterator();
                int index = 0;
                while (valueIterator.hasNext()) {
                    packet[index] = ((Number) valueIterator.next()).intValue();
                    index++;
                }
                bleBeaconManager.parseBeaconPacket(packet);
            }
        }
    }
}
