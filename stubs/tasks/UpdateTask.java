package tasks;

import java.util.ArrayList;
import java.util.List;

/**
 * Part of the stand-in for the app store's update service: a finished task holding its result.
 */
public final class UpdateTask {
    public final Object result;
    public final List<TaskListener> listeners = new ArrayList<>();

    public UpdateTask(Object result) {
        this.result = result;
    }

    public void notifyListeners() {
        for (TaskListener listener : listeners) {
            listener.executor.execute(() -> listener.successListener.onSuccess(result));
        }
    }
}
