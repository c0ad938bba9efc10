/*
 * Turns a two-finger swipe into mouse scroll events sent to the same view, and passes all other
 * touches to the view's normal handling. The two shared ObjectRef holders keep the gesture's start
 * point and its last seen point across calls. DOWN sets both points, and each MOVE computes the
 * change from the last point, updates that point, and builds a one-pointer ACTION_SCROLL event
 * anchored at the start point. Every event is reported as consumed.
 */
package app.core;

import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

// Resends the movement of a two-finger swipe as mouse scroll events and handles any other touch as usual.
public final class PointerMirrorTouchListener implements View.OnTouchListener {
    public final Ref.ObjectRef<PointF> currentPoint;
    public final Ref.ObjectRef<PointF> startPoint;

    public PointerMirrorTouchListener(Ref.ObjectRef<PointF> currentPoint, Ref.ObjectRef<PointF> startPoint) {
        this.currentPoint = currentPoint;
        this.startPoint = startPoint;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        // Older releases have no classification and mark the swipe with flags value 8 instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? motionEvent.getClassification() == MotionEvent.CLASSIFICATION_TWO_FINGER_SWIPE : motionEvent.getFlags() == 8) {
            int action = motionEvent.getAction();
            // DOWN records the start point.
            if (action != MotionEvent.ACTION_DOWN) {
                // A MOVE requires that a DOWN of the same gesture has already set both points.
                if (action == MotionEvent.ACTION_MOVE) {
                    // Each change is the new position minus the old one, so moving the fingers
                    // down by 50 pixels gives a yD of 50 and a VSCROLL of 0.5.
                    float yD = -(currentPoint.element.y - motionEvent.getY());
                    float xD = -(currentPoint.element.x - motionEvent.getX());
                    currentPoint.element = new PointF(motionEvent.getX(), motionEvent.getY());
                    MotionEvent.PointerProperties[] pointerPropertiesArr = new MotionEvent.PointerProperties[1];
                    MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
                    motionEvent.getPointerProperties(0, pointerProperties);
                    // Copying the pointer's properties and then setting the tool type to mouse
                    // makes the event look like mouse-wheel input.
                    pointerProperties.toolType = MotionEvent.TOOL_TYPE_MOUSE;
                    pointerPropertiesArr[0] = pointerProperties;
                    MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                    // The scroll stays anchored at the gesture's starting point (startPoint), not at the
                    // current finger position.
                    pointerCoords.setAxisValue(MotionEvent.AXIS_X, startPoint.element.x);
                    pointerCoords.setAxisValue(MotionEvent.AXIS_Y, startPoint.element.y);
                    pointerCoords.setAxisValue(MotionEvent.AXIS_HSCROLL, xD / 100);
                    pointerCoords.setAxisValue(MotionEvent.AXIS_VSCROLL, yD / 100);
                    MotionEvent scrollEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), MotionEvent.ACTION_SCROLL, 1, pointerPropertiesArr, new MotionEvent.PointerCoords[]{pointerCoords}, motionEvent.getMetaState(), motionEvent.getButtonState(), motionEvent.getXPrecision(), motionEvent.getYPrecision(), motionEvent.getDeviceId(), motionEvent.getEdgeFlags(), motionEvent.getSource(), 0);
                    view.onGenericMotionEvent(scrollEvent);
                    // The synthetic event is dispatched directly and recycled right after, because
                    // obtain returns a pooled object.
                    scrollEvent.recycle();
                }
            } else {
                currentPoint.element = new PointF(motionEvent.getX(), motionEvent.getY());
                startPoint.element = new PointF(motionEvent.getX(), motionEvent.getY());
            }
        } else {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                // performClick runs when the finger lifts, so click and accessibility handling
                // still happen before the view processes the event.
                view.performClick();
            }
            view.onTouchEvent(motionEvent);
        }
        return true;
    }
}
