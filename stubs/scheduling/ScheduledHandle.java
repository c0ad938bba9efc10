// Stand-in for a handler-scheduled future's handle: the posted task and its handler, which
// futures.MultiTaskRunnable kind 17 cancels.
package scheduling;

public class ScheduledHandle {
    public Object task;
    public Object handler;
}
