package futures;

import concurrent.ObservableFuture;

/** Turns the input's value into the future whose outcome a ChainedFuture takes. */
public interface AsyncTransform {
    /**
     * May throw; ChainedFuture then fails with that exception.
     */
    ObservableFuture apply(Object value) throws Exception;
}
