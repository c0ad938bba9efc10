package app.core;

import util.NativeUtils;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;

import edu.mit.octostudio.MainActivity;


/**
 * Tracks the advertising flag. Each successful start is limited to 10 s by AdvertiseRestartTask.
 */
public final class BleAdvertiseCallback extends AdvertiseCallback {
    public final MainActivity activity;
    public final BleBeaconManager manager;

    public BleAdvertiseCallback(BleBeaconManager manager, MainActivity activity) {
        super();
        this.manager = manager;
        this.activity = activity;
    }

    @Override // android.bluetooth.le.AdvertiseCallback
    public final void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        NativeUtils.log("BLE: Advertising failed, error code: " + errorCode);
        // Cleared so that a later start does not call stopAdvertising for an advertisement that never
        // ran.
        this.manager.advertising = false;
    }

    @Override // android.bluetooth.le.AdvertiseCallback
    public final void onStartSuccess(AdvertiseSettings advertiseSettings) {
        super.onStartSuccess(advertiseSettings);
        NativeUtils.log("BLE: Advertising started");
        BleBeaconManager bleBeaconManager = this.manager;
        bleBeaconManager.advertising = true;
        // The task is kept in bleBeaconManager.advertiseStopTask, replacing an earlier one, and runs on the
        // manager's one scheduler thread.
        bleBeaconManager.advertiseStopTask.cancel();
        bleBeaconManager.advertiseStopTask = new AdvertiseRestartTask(bleBeaconManager, this.activity);
        bleBeaconManager.getScheduler().schedule(bleBeaconManager.advertiseStopTask, 10000L);
    }
}
