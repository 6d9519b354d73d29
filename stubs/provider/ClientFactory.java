package provider;

import android.content.Context;

import update.UpdateManager;

/**
 * Part of the stand-in for the app store's update service: creates the update manager.
 */
public final class ClientFactory {
    public final Context context;

    public ClientFactory(Context context) {
        this.context = context;
    }

    public Object create() {
        return new UpdateManager(context);
    }
}
