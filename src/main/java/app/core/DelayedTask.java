/*
 * Timer task whose run performs a delayed step, picked by kind, on target. The step is one of:
 * ending a BLE scan, sending the orientation sensor's pitch and roll to the activity handler,
 * re-arming a DelayedTrigger, or moving from the splash screen to MainActivity.
 */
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
 * Runs one of several delayed jobs chosen by kind. target must match the kind: 0
 * BleBeaconManager, 1 OrientationSensor, 2 DelayedTrigger, any other SplashScreen. A mismatch
 * throws ClassCastException.
 */
public final class DelayedTask extends TimerTask {
    public final Object target;
    public final int kind;

    public DelayedTask(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.TimerTask
    public final void run() {
        switch (this.kind) {
            // scanStopTask is cleared even when there is no scanner to stop.
            case 0:
                ((BleBeaconManager) this.target).scanStopTask=null;
                NativeUtils.log("BLE: Scanning stopped");
                BluetoothLeScanner leScanner = ((BleBeaconManager) this.target).scanner;
                if (leScanner != null) {
                    leScanner.stopScan(((BleBeaconManager) this.target).scanCallback);
                    break;
                }
                break;
            case 1:
                OrientationSensor orientationSensor = (OrientationSensor) this.target;
                // Nothing is sent when the sensor has no accelerometer. Each angle is scaled by
                // 1000, passed through NativeUtils.round and divided by 1000.0, then written as a
                // two-element bracketed list.
                if (orientationSensor.accelerometer != null) {
                    String data = "[" + (NativeUtils.round(orientationSensor.pitch * 1000) / 1000.0d) + "," + (NativeUtils.round(orientationSensor.roll * 1000) / 1000.0d) + "]";

                    Handler activityHandler = orientationSensor.activityHandler;
                    Message message = activityHandler.obtainMessage();
                    Intrinsics.checkNotNullExpressionValue(message, "activityHandler.obtainMessage()");


                    // The message carries what = 3 and the text under the "data" key of its
                    // bundle.
                    message.what = 3;
                    Bundle bundle = new Bundle();

                    bundle.putString("data", data);
                    message.setData(bundle);
                    activityHandler.sendMessage(message);
                    break;
                }
                break;
            // Clearing fired lets the trigger's check invoke its action again once the interval
            // has passed.
            case 2:
                ((DelayedTrigger) this.target).fired = false;
                break;
            // Opens MainActivity, then finishes the splash screen so it is removed from the back
            // stack.
            default:

                ((SplashScreen) this.target).startActivity(new Intent((SplashScreen) this.target, MainActivity.class));
                ((SplashScreen) this.target).finish();
                break;
        }
    }
}
