package androidx.savedstate;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.h_2;

/**
 * Owner of a saved-state registry; g gives the owner's lifecycle, which b_2 checks and observes.
 */
public interface c_2 extends LifecycleOwner {
    h_2 g();
}
