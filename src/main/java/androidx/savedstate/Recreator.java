package androidx.savedstate;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

/**
 * Waits for the owner's creation, then stops observing: nothing here registers components to
 * recreate.
 */
public final class Recreator implements LifecycleEventObserver {
    public final SavedStateRegistryOwner owner;

    public Recreator(SavedStateRegistryOwner owner) {
        this.owner = owner;
    }

    @Override
    public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
        if (event != Lifecycle.Event.ON_CREATE) {
            throw new AssertionError("Next event must be ON_CREATE");
        }
        owner.getLifecycle().removeObserver(this);
    }
}
