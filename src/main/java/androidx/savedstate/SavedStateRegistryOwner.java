package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;

/**
 * Owner of a saved-state registry; SavedStateRegistryController checks and observes its lifecycle.
 */
public interface SavedStateRegistryOwner extends LifecycleOwner {
}
