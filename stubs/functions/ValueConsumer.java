// Stand-in for the core library's value consumer, as futures.WrappedRunnable calls it.
package functions;

public interface ValueConsumer {
    void accept(Object value);
}
