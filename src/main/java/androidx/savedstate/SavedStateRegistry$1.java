package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Observes the owner for the registry it was added with; a_2 keeps no flag that depends on the
 * owner's state, so the events change nothing in it.
 */
public final class SavedStateRegistry$1 implements LifecycleEventObserver {
    public final a_2 registry;

    public SavedStateRegistry$1(a_2 registry) {
        this.registry = registry;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
    }
}
