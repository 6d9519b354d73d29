package tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

/**
 * Part of the stand-in for the app store's update service: runs listeners on the main thread.
 */
public final class ExecutorHolder {
    public static final Executor mainThread = new Handler(Looper.getMainLooper())::post;
}
