package futures;

import java.util.concurrent.Delayed;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class ImmediateScheduledFuture extends CompletedFuture implements ScheduledFuture {
    public ImmediateScheduledFuture(int kind, Object value) {
        super(kind, value);
    }

    @Override // java.lang.Comparable
    public final int compareTo(Object other) {
        Delayed delayed = (Delayed) other;
        // Its delay is always 0, so it sorts by the other's delay and equals another zero delay.
        return Long.compare(0L, delayed.getDelay(TimeUnit.NANOSECONDS));
    }

    @Override // java.util.concurrent.Delayed
    public final long getDelay(TimeUnit timeUnit) {
        return 0L;
    }
}
