package executor;

import java.util.concurrent.Executor;

/** An Executor handed out by ExecutorProvider. */
public interface TaskExecutor extends Executor {
}
