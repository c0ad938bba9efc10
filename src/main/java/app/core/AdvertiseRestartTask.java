/*
 * Timer task that, when it runs, stops the manager's BLE advertising for the activity, ending an
 * advertisement after the delay it was scheduled with.
 */
package app.core;

import edu.mit.octostudio.MainActivity;

import java.util.TimerTask;

public final class AdvertiseRestartTask extends TimerTask {
    public final MainActivity activity;
    public final BleBeaconManager manager;

    public AdvertiseRestartTask(BleBeaconManager manager, MainActivity activity) {
        this.manager = manager;
        this.activity = activity;
    }

    @Override
    public final void run() {
        this.manager.stopAdvertising(this.activity);
    }
}
