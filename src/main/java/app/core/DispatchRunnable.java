/*
 * Runnable that calls the runner's invoke when run; both kind branches do the same thing, so the
 * stored kind does not change behavior.
 */
package app.core;

public final class DispatchRunnable implements Runnable {
    public final int kind;
    public final TaskRunner runner;

    public DispatchRunnable(TaskRunner runner, int kind) {
        this.kind = kind;
        this.runner = runner;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                this.runner.invoke();
                return;
            default:
                this.runner.invoke();
                return;
        }
    }
}
