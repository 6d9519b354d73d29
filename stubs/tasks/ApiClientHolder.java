package tasks;

import android.content.Context;

import provider.ClientFactory;

/**
 * Part of the stand-in for the app store's in-app update service, which is not rebuilt here: holds
 * the context, and once wrapped in a second holder, the factory of the update manager.
 */
public final class ApiClientHolder {
    public final Context context;
    public final Object factory;

    public ApiClientHolder(Context context) {
        this.context = context;
        this.factory = null;
    }

    public ApiClientHolder(ApiClientHolder contextHolder) {
        this.context = contextHolder.context;
        this.factory = new ClientFactory(contextHolder.context);
    }
}
