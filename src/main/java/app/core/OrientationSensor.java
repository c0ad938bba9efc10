/*
 * Listens to the accelerometer and the magnetometer and turns their readings into messages on
 * activityHandler. Accelerometer events remap the axes for displayRotation and update roll, pitch
 * and magnitude. Magnitude feeds three DelayedTrigger thresholds that report strengths, and a
 * low-pass filtered z value detects the device lying face up or face down. Magnetometer events
 * keep a moving average of changes in field strength and feed it to the shake trigger. start and
 * stop register and unregister both listeners, and stop also resets every derived value.
 */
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

public final class OrientationSensor implements SensorEventListener {
    public final MainHandler activityHandler;
    public final Sensor accelerometer;
    /**
     * faceDownNotified and faceUpNotified are set after a face-down or face-up message, so each
     * position is reported once until the device leaves it.
     */
    public boolean faceDownNotified;
    public boolean faceUpNotified;
    /**
     * Length of the acceleration vector in m/s², about 9.81 at rest.
     */
    public float magnitude;
    public int displayRotation = 0;
    public double pitch = 0.0d;
    public double roll = 0.0d;
    /**
     * Null until the first magnetometer event after construction or stop, so the first delta is 0.
     */
    public Float lastMagnitude = null;
    public float smoothedDelta = 0.0f;
    /**
     * Holds at most windowSize recent field-strength deltas, oldest first.
     */
    public ArrayList magnitudeWindow = new ArrayList();
    public final int windowSize = 5;
    public final Sensor magnetometer;
    public Timer postTimer;
    public final DelayedTrigger shakeTrigger;
    /**
     * Low-pass filtered accelerometer z, updated on each accelerometer event.
     */
    public float smoothedZ;
    public final SensorManager sensorManager;
    public final DelayedTrigger[] thresholdTriggers;

    public OrientationSensor(SensorManager sensorManager, MainHandler handler) {
        Intrinsics.checkNotNullParameter(handler, "handler");
        this.activityHandler = handler;
        this.sensorManager = sensorManager;
        this.accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        this.magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        // Magnitude thresholds 15, 35 and 50, each with 1000 as its second argument, report
        // strengths 0, 1 and 2 through HandlerMessageAction kinds 1 to 3.
        this.thresholdTriggers = new DelayedTrigger[]{new DelayedTrigger(15.0f, 1000, new HandlerMessageAction(this, 1)), new DelayedTrigger(35.0f, 1000, new HandlerMessageAction(this, 2)), new DelayedTrigger(50.0f, 1000, new HandlerMessageAction(this, 3))};
        // The shake trigger compares the smoothed magnetometer delta against 300, with 750 as its
        // second argument.
        this.shakeTrigger = new DelayedTrigger(300.0f, 750, new HandlerMessageAction(this, 0));
    }

    /**
     * Sends what 9 with an int 'strength'; sendDirection below sends what 8 with an int
     * 'direction'.
     */
    public static final void sendStrength(OrientationSensor sensor, int strength) {
        Handler handler = sensor.activityHandler;
        Message message = handler.obtainMessage();
        Intrinsics.checkNotNullExpressionValue(message, "activityHandler.obtainMessage()");
        message.what = 9;
        Bundle bundle = new Bundle();
        bundle.putInt("strength", strength);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    public final void sendDirection(int direction) {
        Handler handler = this.activityHandler;
        Message message = handler.obtainMessage();
        Intrinsics.checkNotNullExpressionValue(message, "activityHandler.obtainMessage()");
        message.what = 8;
        Bundle bundle = new Bundle();
        bundle.putInt("direction", direction);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Rotation values 1, 2 and 3 select the axis remaps in onSensorChanged; any other value uses
     * the default mapping.
     */
    public final void setDisplayRotation(int rotation) {
        this.displayRotation = rotation;
    }

    /**
     * start does nothing while postTimer is set. Without a post timer it stays null, so a repeated
     * start registers the listeners again.
     */
    public final void start(boolean withPostTimer) {
        Timer timer = this.postTimer;
        if (timer == null) {
            SensorManager sensorManager = this.sensorManager;
            Sensor accelerometer = this.accelerometer;
            if (accelerometer != null) {
                // The last argument is the sampling period in microseconds, here 10 ms.
                sensorManager.registerListener(this, accelerometer, 10000);
            }
            Sensor magnetometer = this.magnetometer;
            if (magnetometer != null) {
                sensorManager.registerListener(this, magnetometer, 10000);
            }
            if (timer != null) {
                timer.cancel();
            }
            if (withPostTimer) {
                // A daemon timer, so it does not keep the process alive; its task runs immediately
                // and then every 100 ms.
                Timer newTimer = new Timer("sensor post timer", true);
                newTimer.scheduleAtFixedRate(new DelayedTask(1, this), 0L, 100L);
                this.postTimer = newTimer;
            }
        }
    }

    /**
     * Resets the filters, window and readings so the next start begins fresh; displayRotation and
     * the face flags are kept.
     */
    public final void stop() {
        SensorManager sensorManager = this.sensorManager;
        Sensor accelerometer = this.accelerometer;
        if (accelerometer != null) {
            sensorManager.unregisterListener(this, accelerometer);
        }
        Sensor magnetometer = this.magnetometer;
        if (magnetometer != null) {
            sensorManager.unregisterListener(this, magnetometer);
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
    public final void onSensorChanged(SensorEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        int type = event.sensor.getType();
        if (type != Sensor.TYPE_ACCELEROMETER) {
            if (type == Sensor.TYPE_MAGNETIC_FIELD) {
                float[] values = event.values;
                Intrinsics.checkNotNullExpressionValue(values, "event.values");
                float x = values[0];
                float y = values[1];
                float z = values[2];
                // Euclidean strength of the magnetic field vector.
                float fieldMagnitude = (float) Math.sqrt((z * z) + ((y * y) + (x * x)));
                Float previous = this.lastMagnitude;
                // Change since the previous event; the first event after a reset yields 0.
                float delta = fieldMagnitude - (previous != null ? previous.floatValue() : fieldMagnitude);
                // Drops the oldest delta once five are held, so the average covers at most the
                // last five.
                if (this.magnitudeWindow.size() >= this.windowSize) {
                    ArrayList window = this.magnitudeWindow;
                    Intrinsics.checkNotNullParameter(window, "<this>");
                    if (window.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                    }
                    window.remove(0);
                }
                this.magnitudeWindow.add(Float.valueOf(delta));
                ArrayList deltas = this.magnitudeWindow;
                Intrinsics.checkNotNullParameter(deltas, "<this>");
                Iterator it = deltas.iterator();
                float sum = 0.0f;
                while (it.hasNext()) {
                    sum += ((Number) it.next()).floatValue();
                }
                // The window holds at least one entry after the add, so the division is safe;
                // deltas 1, 2 and 3 give 2.
                this.smoothedDelta = sum / this.magnitudeWindow.size();
                this.lastMagnitude = Float.valueOf(fieldMagnitude);
                this.shakeTrigger.check(this.smoothedDelta);
            }
        } else {
            float[] values = event.values;
            Intrinsics.checkNotNullExpressionValue(values, "event.values");
            // The default case (rotation 0 or any other value) only negates x. Rotations 1 to 3
            // swap or negate x and y so the axes follow the screen.
            Triple axes = new Triple(Float.valueOf(-values[0]), Float.valueOf(values[1]), Float.valueOf(values[2]));
            int rotation = this.displayRotation;
            if (rotation == 1) {
                axes = new Triple(Float.valueOf(values[1]), Float.valueOf(values[0]), Float.valueOf(values[2]));
            } else if (rotation == 2) {
                axes = new Triple(Float.valueOf(values[0]), Float.valueOf(-values[1]), Float.valueOf(values[2]));
            } else if (rotation == 3) {
                axes = new Triple(Float.valueOf(-values[1]), Float.valueOf(-values[0]), Float.valueOf(values[2]));
            }
            float x = ((Number) axes.getFirst()).floatValue();
            float y = ((Number) axes.getSecond()).floatValue();
            float z = ((Number) axes.getThird()).floatValue();
            // 57.3 converts radians to degrees. Lying flat face up (x = y = 0, z = 9.81) gives a
            // roll of 0 and a pitch of 0.
            this.roll = ((float) Math.atan2(y, z)) * 57.3d;
            this.pitch = ((float) Math.atan2(-x, (float) Math.sqrt((y * y) + (z * z)))) * 57.3d;
            this.magnitude = (float) Math.sqrt((x * x) + (y * y) + (z * z));
            for (DelayedTrigger thresholdTrigger : this.thresholdTriggers) {
                thresholdTrigger.check(this.magnitude);
            }
            // Exponential low-pass with 40% new z and 60% previous. From 0, a steady z of 9.81
            // gives 3.92, then 6.28, then 7.69, approaching g.
            float filteredZ = (z * 0.4f) + (this.smoothedZ * 0.6f);
            this.smoothedZ = filteredZ;
            // Face up when the filtered z is within 0.2 of +g; direction -2 is sent once until z
            // leaves that band.
            if (Math.abs(filteredZ - SensorManager.GRAVITY_EARTH) < 0.2d) {
                if (!this.faceUpNotified) {
                    sendDirection(-2);
                    this.faceUpNotified = true;
                }
            } else {
                this.faceUpNotified = false;
            }
            // Face down is the same test against -g and sends -3. The early returns skip resetting
            // faceDownNotified while the device stays in the band.
            if (Math.abs(this.smoothedZ + SensorManager.GRAVITY_EARTH) < 0.2d) {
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
