package androidx.savedstate;

import android.annotation.SuppressLint;
import android.os.Bundle;

import collection.IterableMap;

/**
 * Registry of state providers keyed by name. c allows the state to be restored only once.
 */
@SuppressLint("RestrictedApi")
public final class a_2 {
    // поставщики сохраняемого состояния по ключу
    public IterableMap<String, b_2> a;
    // состояние, восстановленное из Bundle
    public Bundle b;
    // было ли состояние уже восстановлено
    public boolean c;

    public interface b_2 {
        Bundle a();
    }

    public interface a_3 {
        void a();
    }
}
