package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Observes the owner for the registry it was added with; SavedStateRegistry keeps no flag that
 * depends on the owner's state, so the events change nothing in it.
 */
public final class SavedStateRegistryObserver implements LifecycleEventObserver {
    public final SavedStateRegistry registry;

    public SavedStateRegistryObserver(SavedStateRegistry registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
