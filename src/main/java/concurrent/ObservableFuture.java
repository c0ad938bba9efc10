package concurrent;

import com.google.common.util.concurrent.ListenableFuture;

/**
 * A future that runs listeners once it is done. Raw, like the futures that implement it, so a
 * class may also implement the raw ScheduledFuture.
 */
public interface ObservableFuture extends ListenableFuture {
}
