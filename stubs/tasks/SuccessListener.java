package tasks;

/**
 * Part of the stand-in for the app store's update service: told of a task's result.
 */
public interface SuccessListener {
    void onSuccess(Object result);
}
