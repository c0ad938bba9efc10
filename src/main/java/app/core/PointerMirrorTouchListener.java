package app.core;

import android.graphics.PointF;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;

import kotlin.jvm.internal.Ref;

// 特定のジェスチャーの移動量をマウスのスクロールイベントとして再送し、それ以外は通常のタッチとして処理する。
public final class PointerMirrorTouchListener implements View.OnTouchListener {
    public final Ref.ObjectRef<PointF> cp;
    public final Ref.ObjectRef<PointF> lp;

    public PointerMirrorTouchListener(Ref.ObjectRef<PointF> currentPoint, Ref.ObjectRef<PointF> lastPoint) {
        this.cp = currentPoint;
        this.lp = lastPoint;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        Ref.ObjectRef<PointF> cpRef = this.cp;
        Ref.ObjectRef<PointF> lpRef = this.lp;
        // Classification 3 is CLASSIFICATION_TWO_FINGER_SWIPE; older releases use flags value 8
        // instead.
        if (Build.VERSION.SDK_INT >= 29 ? motionEvent.getClassification() == 3 : motionEvent.getFlags() == 8) {
            int action = motionEvent.getAction();
            // Action 0 is DOWN and records the start point; action 2 is MOVE.
            if (action != 0) {
                if (action == 2) {
                    // The deltas are finger movement since the last MOVE, and are divided by 100
                    // further down to scale them as scroll amounts.
                    float yD = -(cpRef.element.y - motionEvent.getY());
                    float xD = -(cpRef.element.x - motionEvent.getX());
                    cpRef.element = new PointF(motionEvent.getX(), motionEvent.getY());
                    MotionEvent.PointerProperties[] pointerPropertiesArr = new MotionEvent.PointerProperties[1];
                    MotionEvent.PointerProperties pointerProperties = new MotionEvent.PointerProperties();
                    motionEvent.getPointerProperties(0, pointerProperties);
                    // Tool type 3 is TOOL_TYPE_MOUSE, and action 8 below is ACTION_SCROLL. Axis 9
                    // is vertical scroll and axis 10 is horizontal.
                    pointerProperties.toolType = 3;
                    pointerPropertiesArr[0] = pointerProperties;
                    MotionEvent.PointerCoords pointerCoords = new MotionEvent.PointerCoords();
                    // The scroll stays anchored at the gesture's starting point (lp), not at the
                    // current finger position.
                    pointerCoords.setAxisValue(0, lpRef.element.x);
                    pointerCoords.setAxisValue(1, lpRef.element.y);
                    pointerCoords.setAxisValue(10, xD / 100);
                    pointerCoords.setAxisValue(9, yD / 100);
                    MotionEvent scrollEvent = MotionEvent.obtain(motionEvent.getDownTime(), motionEvent.getEventTime(), 8, 1, pointerPropertiesArr, new MotionEvent.PointerCoords[]{pointerCoords}, motionEvent.getMetaState(), motionEvent.getButtonState(), motionEvent.getXPrecision(), motionEvent.getYPrecision(), motionEvent.getDeviceId(), motionEvent.getEdgeFlags(), motionEvent.getSource(), 0);
                    view.onGenericMotionEvent(scrollEvent);
                    scrollEvent.recycle();
                }
            } else {
                cpRef.element = new PointF(motionEvent.getX(), motionEvent.getY());
                lpRef.element = new PointF(motionEvent.getX(), motionEvent.getY());
            }
        } else {
            if (motionEvent.getAction() == 1) {
                view.performClick();
            }
            view.onTouchEvent(motionEvent);
        }
        // Always consumes the event, so the view's default touch handling runs only through the
        // explicit calls above.
        return true;
    }
}
