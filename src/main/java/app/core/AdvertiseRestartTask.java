package app.core;

import edu.mit.octostudio.MainActivity;

import java.util.TimerTask;

/**
 * Stops the beacon when the timer fires. BleAdvertiseCallback schedules it 10 s after advertising
 * starts successfully.
 */
public final class AdvertiseRestartTask extends TimerTask {
    public final MainActivity $activity;
    public final BleBeaconManager $this_delayed;


    public AdvertiseRestartTask(BleBeaconManager bleBeaconManager, MainActivity mainActivity) {



        this.$this_delayed=bleBeaconManager;
this.$activity=mainActivity;
    }

    @Override
    public final void run() {
        this.$this_delayed.stopAdvertising(this.$activity);
    }
}
