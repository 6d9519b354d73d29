package androidx.savedstate;

import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.h_2;

import collection.IterableMap;

import java.util.Map;

/**
 * Восстанавливает и сохраняет состояние реестра {@link a_2} для владельца {@link c_2}.
 */
public final class b_2 {
    public final c_2 a;
    public final a_2 b;

    /**
     * Starts with an empty provider map and nothing restored.
     */
    public b_2(c_2 owner) {
        a = owner;
        a_2 registry = new a_2();
        registry.a = new IterableMap<>();
        b = registry;
    }

    /**
     * Must run only once, while the owner's lifecycle is still INITIALIZED. Breaking either rule
     * throws.
     */
    public final void a(Bundle bundle) {
        c_2 owner = a;
        h_2 lifecycle = owner.g();
        if (lifecycle.b != Lifecycle.State.INITIALIZED) {
            throw new IllegalStateException("Restarter must be created only during owner's initialization stage");
        }
        lifecycle.a(new Recreator(owner));
        a_2 registry = b;
        if (registry.c) {
            throw new IllegalStateException("SavedStateRegistry was already restored.");
        }
        // A null bundle leaves nothing restored but still marks the registry as restored.
        if (bundle != null) {
            registry.b = bundle.getBundle("androidx.lifecycle.BundlableSavedStateRegistry.key");
        }
        lifecycle.a(new SavedStateRegistry$1(registry));
        registry.c = true;
    }

    public final void b(Bundle bundle) {
        a_2 registry = b;
        Bundle components = new Bundle();
        Bundle restored = registry.b;
        // Restored state is copied first, so a provider writing the same key replaces it.
        if (restored != null) {
            components.putAll(restored);
        }
        IterableMap providers = registry.a;
        IterableMap.EntryIterator iterator = providers.new EntryIterator();
        providers.iterators.put(iterator, Boolean.FALSE);
        while (iterator.hasNext()) {
            Map.Entry entry = (Map.Entry) iterator.next();
            components.putBundle((String) entry.getKey(), ((a_2.b_2) entry.getValue()).a());
        }
        // This is the same key that a reads, so a later restore finds this bundle.
        bundle.putBundle("androidx.lifecycle.BundlableSavedStateRegistry.key", components);
    }
}
