package app.core;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Timer;

import messaging.MainHandler;
import kotlin.Triple;
import kotlin.jvm.internal.Intrinsics;

/**
 * Turns accelerometer and magnetometer readings into tilt angles, strength levels, shake events
 * and face-up or face-down events sent to activityHandler.
 */
public final class OrientationSensor implements SensorEventListener {
    public final MainHandler activityHandler;
    public final Sensor accelerometer;
    public boolean faceDownNotified;
    public boolean faceUpNotified;
    public float magnitude;
    /**
     * Values 1 to 3 remap the accelerometer axes for display rotation; any other value uses the
     * default mapping.
     */
    public int displayRotation = 0;
    public double pitch = 0.0d;
    public double roll = 0.0d;
    public Float lastMagnitude = null;
    public float smoothedDelta = 0.0f;
    public ArrayList magnitudeWindow = new ArrayList();
    public final int windowSize = 5;
    public final Sensor magnetometer;
    public Timer postTimer;
    public final DelayedTrigger shakeTrigger;
    public float smoothedZ;
    public final SensorManager sensorManager;
    public final DelayedTrigger[] thresholdTriggers;

    public OrientationSensor(SensorManager sensorManager, MainHandler eventSink) {
        Intrinsics.checkNotNullParameter(eventSink, "handler");
        this.activityHandler = eventSink;
        this.sensorManager = sensorManager;
        this.accelerometer = sensorManager.getDefaultSensor(1);
        this.magnetometer = sensorManager.getDefaultSensor(2);
        // Strength levels 0, 1 and 2 are raised by acceleration magnitudes of 15, 35 and 50.
        this.thresholdTriggers = new DelayedTrigger[]{new DelayedTrigger(15.0f, 1000, new HandlerMessageAction(this, 1)), new DelayedTrigger(35.0f, 1000, new HandlerMessageAction(this, 2)), new DelayedTrigger(50.0f, 1000, new HandlerMessageAction(this, 3))};
        // A shake is the smoothed magnetometer magnitude change reaching 300.
        this.shakeTrigger = new DelayedTrigger(300.0f, 750, new HandlerMessageAction(this, 0));
    }

    public static final void sendStrength(OrientationSensor sensorController, int strength) {
        Handler handler = sensorController.activityHandler;
        Message obtainMessage = handler.obtainMessage();
        Intrinsics.checkNotNullExpressionValue(obtainMessage, "activityHandler.obtainMessage()");
        obtainMessage.what = 9;
        Bundle bundle = new Bundle();
        bundle.putInt("strength", strength);
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }

    public final void sendDirection(int direction) {
        Handler handler = this.activityHandler;
        Message obtainMessage = handler.obtainMessage();
        Intrinsics.checkNotNullExpressionValue(obtainMessage, "activityHandler.obtainMessage()");
        obtainMessage.what = 8;
        Bundle bundle = new Bundle();
        bundle.putInt("direction", direction);
        obtainMessage.setData(bundle);
        handler.sendMessage(obtainMessage);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    /**
     * Does nothing while a post timer exists, so a repeat call cannot register listeners twice;
     * without withPostTimer every call registers again.
     */
    public final void start(boolean withPostTimer) {
        Timer timer = this.postTimer;
        if (timer == null) {
            SensorManager sensorManager = this.sensorManager;
            Sensor sensor = this.accelerometer;
            if (sensor != null) {
                // 10000 microseconds asks for roughly 100 samples per second.
                sensorManager.registerListener(this, sensor, 10000);
            }
            Sensor sensor2 = this.magnetometer;
            if (sensor2 != null) {
                sensorManager.registerListener(this, sensor2, 10000);
            }
            if (timer != null) {
                timer.cancel();
            }
            if (withPostTimer) {
                Timer timer2 = new Timer("sensor post timer", true);
                // Posts every 100 ms from a daemon thread, so it never keeps the process alive.
                timer2.scheduleAtFixedRate(new DelayedTask(1, this), 0L, 100L);
                this.postTimer = timer2;
            }
        }
    }

    /**
     * Resets all filters so the next start does not blend in readings from before the stop.
     */
    public final void stop() {
        SensorManager sensorManager = this.sensorManager;
        Sensor sensor = this.accelerometer;
        if (sensor != null) {
            sensorManager.unregisterListener(this, sensor);
        }
        Sensor sensor2 = this.magnetometer;
        if (sensor2 != null) {
            sensorManager.unregisterListener(this, sensor2);
        }
        Timer timer = this.postTimer;
        if (timer != null) {
            timer.cancel();
        }
        this.postTimer = null;
        this.pitch = 0.0d;
        this.roll = 0.0d;
        this.magnitude = 0.0f;
        this.lastMagnitude = null;
        this.smoothedDelta = 0.0f;
        this.magnitudeWindow = new ArrayList();
        this.smoothedZ = 0.0f;
    }

    @Override
    public final void onSensorChanged(SensorEvent sensorEvent) {
        Intrinsics.checkNotNullParameter(sensorEvent, "event");
        int type = sensorEvent.sensor.getType();
        if (type != 1) {
            if (type == 2) {
                float[] fArr = sensorEvent.values;
                Intrinsics.checkNotNullExpressionValue(fArr, "event.values");
                float f = fArr[0];
                float f2 = fArr[1];
                float f3 = fArr[2];
                float sqrt = (float) Math.sqrt((f3 * f3) + ((f2 * f2) + (f * f)));
                Float f4 = this.lastMagnitude;
                // The first magnetometer sample has no previous one and contributes a delta of 0.
                float delta = sqrt - (f4 != null ? f4.floatValue() : sqrt);
                // Keeps a sliding window of the last 5 deltas; their mean is what the shake
                // trigger sees.
                if (this.magnitudeWindow.size() >= this.windowSize) {
                    ArrayList arrayList = this.magnitudeWindow;
                    Intrinsics.checkNotNullParameter(arrayList, "<this>");
                    if (arrayList.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    arrayList.remove(0);
                }
                this.magnitudeWindow.add(Float.valueOf(delta));
                ArrayList arrayList2 = this.magnitudeWindow;
                Intrinsics.checkNotNullParameter(arrayList2, "<this>");
                Iterator it = arrayList2.iterator();
                float f5 = 0.0f;
                while (it.hasNext()) {
                    f5 += ((Number) it.next()).floatValue();
                }
                this.smoothedDelta = f5 / this.magnitudeWindow.size();
                this.lastMagnitude = Float.valueOf(sqrt);
                this.shakeTrigger.check(this.smoothedDelta);
            }
        } else {
            float[] fArr2 = sensorEvent.values;
            Intrinsics.checkNotNullExpressionValue(fArr2, "event.values");
            Triple triple = new Triple(Float.valueOf(-fArr2[0]), Float.valueOf(fArr2[1]), Float.valueOf(fArr2[2]));
            int i = this.displayRotation;
            if (i == 1) {
                triple = new Triple(Float.valueOf(fArr2[1]), Float.valueOf(fArr2[0]), Float.valueOf(fArr2[2]));
            } else if (i == 2) {
                triple = new Triple(Float.valueOf(fArr2[0]), Float.valueOf(-fArr2[1]), Float.valueOf(fArr2[2]));
            } else if (i == 3) {
                triple = new Triple(Float.valueOf(-fArr2[1]), Float.valueOf(-fArr2[0]), Float.valueOf(fArr2[2]));
            }
            float floatValue = ((Number) triple.getFirst()).floatValue();
            float floatValue2 = ((Number) triple.getSecond()).floatValue();
            float floatValue3 = ((Number) triple.getThird()).floatValue();
            // 57.3 approximates 180/pi, giving roll and pitch in degrees.
            this.roll = ((float) Math.atan2((double) floatValue2, (double) floatValue3)) * 57.3d;
            this.pitch = ((float) Math.atan2((double) (-floatValue), (double) ((float) Math.sqrt((double) ((floatValue2 * floatValue2) + (floatValue3 * floatValue3)))))) * 57.3d;
            this.magnitude = (float) Math.sqrt((double) ((floatValue * floatValue) + (floatValue2 * floatValue2) + (floatValue3 * floatValue3)));
            for (DelayedTrigger thresholdTrigger : this.thresholdTriggers) {
                thresholdTrigger.check(this.magnitude);
            }
            // Low-pass filter: 40% new z plus 60% of the previous value, starting from 0 so
            // several samples are needed to settle.
            float f6 = (floatValue3 * 0.4f) + (this.smoothedZ * 0.6f);
            this.smoothedZ = f6;
            // Within 0.2 of +g counts as face up (-2), within 0.2 of -g as face down (-3); each is
            // sent once until the phone leaves that band.
            if (Math.abs(f6 - 9.80665f) < 0.2d) {
                if (!this.faceUpNotified) {
                    sendDirection(-2);
                    this.faceUpNotified = true;
                }
            } else {
                this.faceUpNotified = false;
            }
            if (Math.abs(this.smoothedZ + 9.80665f) < 0.2d) {
                if (!this.faceDownNotified) {
                    sendDirection(-3);
                    this.faceDownNotified = true;
                    return;
                }
                return;
            }
            this.faceDownNotified = false;
        }
    }
}
