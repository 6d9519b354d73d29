package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import androidx.arch.core.internal.SafeIterableMap;

/**
 * Registry of state providers keyed by name. restored allows the state to be restored only once.
 */
@SuppressLint("RestrictedApi")
public final class SavedStateRegistry {
    // поставщики сохраняемого состояния по ключу
    public SafeIterableMap<String, SavedStateProvider> components;
    // состояние, восстановленное из Bundle
    public Bundle restoredState;
    // было ли состояние уже восстановлено
    public boolean restored;

    public interface SavedStateProvider {
        Bundle saveState();
    }

    public interface AutoRecreated {
        void onRecreated();
    }
}
