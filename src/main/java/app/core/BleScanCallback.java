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
import kotlin.text.CharsKt;

/**
 * Decodes beacon packets from scan results. It uses service data under beaconUuid when present;
 * otherwise it reads the device name of ads listing serviceUuid.
 */
public final class BleScanCallback extends ScanCallback {
    public final BleBeaconManager $this_runOnBluetoothThread;


    public BleScanCallback(BleBeaconManager bleBeaconManager) {
        this.$this_runOnBluetoothThread =bleBeaconManager;
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onBatchScanResults(List list) {
        super.onBatchScanResults(list);
        NativeUtils.log("BLE: Batch results: " + list);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanFailed(int i) {
        super.onScanFailed(i);
        NativeUtils.log("BLE: Scan failed " + i);
    }

    @Override // android.bluetooth.le.ScanCallback
    public final void onScanResult(int i, ScanResult scanResult) {
        super.onScanResult(i, scanResult);
        BleBeaconManager bleBeaconManager = this.$this_runOnBluetoothThread;
        ScanRecord scanRecord = scanResult != null ? scanResult.getScanRecord() : null;
        if (scanRecord != null) {
            Map serviceData = scanRecord.getServiceData();
            if (serviceData != null && serviceData.containsKey(bleBeaconManager.beaconUuid)) {

                byte[] bArr = (byte[]) scanRecord.getServiceData().get(bleBeaconManager.beaconUuid);

                if (bArr != null) {
                    // Service data must be exactly 13 bytes, the size BeaconStartAction sends.
                    // Other lengths are dropped.
                    if (bArr.length != 13) {
                        return;
                    }
                    int[] iArr = new int[bArr.length];
                    int length = bArr.length;
                    for (int i2 = 0; i2 < length; i2++) {
                        // Java bytes are signed. Adding 256 maps -1 (0xFF) to 255, so every value
                        // is in 0 to 255.
                        int i3 = bArr[i2];
                        if (i3 < 0) {
                            i3 += 256;
                        }
                        iArr[i2] = i3;
                    }
                    bleBeaconManager.parseBeaconPacket(iArr);
                }
                // Once service data for beaconUuid is present, the device name is never checked,
                // even if the bytes were null.
                return;
            }
        }
        if (scanRecord != null) {
            List<ParcelUuid> serviceUuids = scanRecord.getServiceUuids();
            if (serviceUuids == null || !serviceUuids.contains(bleBeaconManager.serviceUuid)) {
                return;
            }

            // The device name carries the packet as pairs of hex digits
            String deviceName = scanRecord.getDeviceName();

            if (deviceName != null) {
                // Capacity is the pair count rounded up. Seven characters give 3 + 1 = 4 pieces,
                // the last holding a single digit.
                int length2 = deviceName.length();
                int i4 = length2 / 2;
                ArrayList arrayList = new ArrayList((length2 % 2 == 0 ? 0 : 1) + i4);
                int i5 = 0;
                while (i5 >= 0 && i5 < length2) {
                    int i6 = i5 + 2;
                    int i7 = length2;
                    // The end index is clamped to the length, so an odd trailing character is kept
                    // on its own.
                    arrayList.add(deviceName.subSequence(i5, (i6 < 0 || i6 > length2) ? i7 : i6).toString());
                    i5 = i6;
                    length2 = i7;
                }
                ArrayList arrayList2 = new ArrayList(CollectionsKt.collectionSizeOrDefault(arrayList, 10));
                Iterator it = arrayList.iterator();
                while (it.hasNext()) {


                    CharsKt.checkRadix(16);
                    // A name that is not hex pairs is another device's, not a beacon packet: it is
                    // dropped. No length check is made on this path.
                    try {
                        arrayList2.add(Integer.valueOf(Integer.parseInt((String) it.next(), 16)));
                    } catch (NumberFormatException e) {
                        return;
                    }
                }
                // For example, "0a1F" becomes [10, 31].
                int[] iArr2 = new int[arrayList2.size()];
                Iterator it2 = arrayList2.iterator();
                int i8 = 0;
                while (it2.hasNext()) {
                    iArr2[i8] = ((Number) it2.next()).intValue();
                    i8++;
                }
                bleBeaconManager.parseBeaconPacket(iArr2);
            }
        }
    }
}
