package tasks;

import java.util.concurrent.Executor;

/**
 * Part of the stand-in for the app store's update service: a success listener and the executor it
 * runs on.
 */
public final class TaskListener {
    public final Executor executor;
    public final SuccessListener successListener;

    public TaskListener(Executor executor, SuccessListener successListener) {
        this.executor = executor;
        this.successListener = successListener;
    }
}
