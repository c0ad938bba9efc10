/*
 * Zero-argument action that OrientationSensor hands to its DelayedTrigger instances. When run, it
 * posts one message to the sensor's activityHandler, and the kind fixed at construction picks
 * which message that is.
 */
package app.core;

import android.os.Message;

import messaging.MainHandler;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

// kind 0 reports a shake, kinds 1 to 3 report the strengths 0 to 2
public final class HandlerMessageAction extends Lambda implements Function0 {
    public final int kind;
    public final OrientationSensor sensor;

    public HandlerMessageAction(OrientationSensor sensor, int kind) {
        super(0);
        this.kind = kind;
        this.sensor = sensor;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0: {
                OrientationSensor sensor = this.sensor;
                MainHandler handler = sensor.activityHandler;
                Message message = handler.obtainMessage();
                Intrinsics.checkNotNullExpressionValue(message, "activityHandler.obtainMessage()");
                // What 10 carries no data; strength reports go out as what 9 through sendStrength.
                message.what = 10;
                sensor.activityHandler.sendMessage(message);
                return Unit.INSTANCE;
            }
            case 1:
                OrientationSensor.sendStrength(this.sensor, 0);
                return Unit.INSTANCE;
            case 2:
                OrientationSensor.sendStrength(this.sensor, 1);
                return Unit.INSTANCE;
            // Any kind other than 0, 1 or 2 lands here, so an unexpected kind still reports
            // strength 2.
            default:
                OrientationSensor.sendStrength(this.sensor, 2);
                return Unit.INSTANCE;
        }
    }
}
