package futures;

import completion.PendingFuture;
import completion.ResultCompleter;

/** A future that is completed through its own completer. */
public abstract class CompletableChain extends PendingFuture {
    /**
     * Created after PendingFuture's fields, so the listener it adds finds the lists ready.
     */
    public final ResultCompleter completer = new ResultCompleter(this);
}
