// Stand-in for the core library's auto-scroll ramp: the times, velocity and value that
// futures.MultiTaskRunnable kind 11 uses.
package autoscroll;

public class ScrollRamp {
    public long startTime;
    public long stopTime;
    public long deltaTime;
    public float stopValue;
    public long effectiveRampDown;
    public float targetVelocity;

    public float valueAt(long currentTime) {
        return 0.0f;
    }
}
