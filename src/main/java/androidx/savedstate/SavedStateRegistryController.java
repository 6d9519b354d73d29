/*
 * Restores and saves a SavedStateRegistry's state for its owner, using one nested Bundle under a
 * fixed key for both directions. performRestore must be called once, while the owner's lifecycle
 * is still INITIALIZED: it copies the saved nested bundle into restoredState, adds a Recreator and
 * a SavedStateRegistryObserver to the lifecycle and marks the registry restored. performSave then
 * writes restoredState plus the current output of every provider back under the same key.
 */
package androidx.savedstate;

import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;
import androidx.lifecycle.Lifecycle;

import java.util.Iterator;
import java.util.Map;

/**
 * Восстанавливает и сохраняет состояние реестра {@link SavedStateRegistry} для владельца
 * {@link SavedStateRegistryOwner}.
 */
public final class SavedStateRegistryController {
    public final SavedStateRegistryOwner owner;
    public final SavedStateRegistry registry;

    public SavedStateRegistryController(SavedStateRegistryOwner owner) {
        this.owner = owner;
        registry = new SavedStateRegistry();
        registry.components = new SafeIterableMap<>();
    }

    /**
     * A null bundle leaves restoredState as it was, so a first launch simply starts with no
     * restored entries.
     */
    public final void performRestore(Bundle bundle) {
        Lifecycle lifecycle = owner.getLifecycle();
        if (lifecycle.getCurrentState() != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.addObserver(new Recreator(owner));
        if (registry.restored) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        if (bundle != null) {
            registry.restoredState = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.addObserver(new SavedStateRegistryObserver(registry));
        registry.restored = true;
    }

    /**
     * The bundle must not be null, since the final putBundle is called on it.
     */
    public final void performSave(Bundle bundle) {
        Bundle components = new Bundle();
        Bundle restored = registry.restoredState;
        // restoredState goes in first, so a provider that saves under the same key overwrites the
        // restored entry, while entries of providers not registered again are carried into the
        // next save.
        if (restored != null) {
            components.putAll(restored);
        }
        // iteratorWithAdditions also visits providers that are put into the map while the loop
        // runs, so none registered during the save is missed.
        Iterator<Map.Entry<String, SavedStateRegistry.SavedStateProvider>> iterator = registry.components.iteratorWithAdditions();
        while (iterator.hasNext()) {
            Map.Entry<String, SavedStateRegistry.SavedStateProvider> entry = iterator.next();
            components.putBundle(entry.getKey(), entry.getValue().saveState());
        }
        // This is the same key that performRestore reads, so a later restore finds this bundle.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
