package app.core;

import util.NativeUtils;
import android.bluetooth.le.BluetoothLeScanner;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import edu.mit.octostudio.MainActivity;
import edu.mit.octostudio.SplashScreen;

import java.util.TimerTask;

import kotlin.jvm.internal.Intrinsics;

/**
 * Runs one of several delayed jobs chosen by kind. $activity must match the kind: 0
 * BleBeaconManager, 1 OrientationSensor, 2 DelayedTrigger, any other SplashScreen. A mismatch
 * throws ClassCastException.
 */
public final class DelayedTask extends TimerTask {
    public final Object $activity;
    public final int kind;

    public DelayedTask(int i, Object obj) {
        this.kind = i;

        this.$activity = obj;
    }

    @Override // java.util.TimerTask
    public final void run() {
        switch (this.kind) {
            case 0:
                ((BleBeaconManager) this.$activity).scanStopTask=null;
                NativeUtils.log("BLE: Scanning stopped");
                BluetoothLeScanner leScanner = ((BleBeaconManager) this.$activity).scanner;
                if (leScanner != null) {
                    leScanner.stopScan(((BleBeaconManager) this.$activity).scanCallback);
                    break;
                }
                break;
            case 1:
                OrientationSensor orientationSensor = (OrientationSensor) this.$activity;
                if (orientationSensor.accelerometer != null) {
                    // Sent as "[pitch,roll]" with each value scaled by 1000, rounded and divided
                    // back, keeping three decimals. Nothing is sent without an accelerometer.
                    String data = "[" + (NativeUtils.round(orientationSensor.pitch * 1000) / 1000.0d) + "," + (NativeUtils.round(orientationSensor.roll * 1000) / 1000.0d) + "]";

                    Handler activityHandler = orientationSensor.activityHandler;
                    Message obtainMessage = activityHandler.obtainMessage();
                    Intrinsics.checkNotNullExpressionValue(obtainMessage, "activityHandler.obtainMessage()");


                    obtainMessage.what = 3;
                    Bundle bundle = new Bundle();

                    bundle.putString("data", data);
                    obtainMessage.setData(bundle);
                    activityHandler.sendMessage(obtainMessage);
                    break;
                }
                break;
            case 2:
                ((DelayedTrigger) this.$activity).fired = false;
                break;
            default:

                ((SplashScreen) this.$activity).startActivity(new Intent((SplashScreen) this.$activity, MainActivity.class));
                ((SplashScreen) this.$activity).finish();
                break;
        }
    }
}
