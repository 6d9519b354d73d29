package androidx.lifecycle;

import java.util.ArrayList;

/**
 * Stands in for AndroidX's LifecycleRegistry: androidx.lifecycle:lifecycle-runtime (an AAR) is served,
 * but keeps private the members that the first commit's androidx.savedstate code reads under these
 * names (b, a(...)). Keeps the owner's current state in b and tells each added observer of every
 * event the owner moves through.
 */
public final class h_2 extends Lifecycle {
    public final LifecycleOwner owner;
    public State b = State.INITIALIZED;
    public final ArrayList<LifecycleEventObserver> observers = new ArrayList<>();

    public h_2(LifecycleOwner owner) {
        this.owner = owner;
    }

    public void a(LifecycleObserver observer) {
        observers.add((LifecycleEventObserver) observer);
    }

    @Override
    public void addObserver(LifecycleObserver observer) {
        a(observer);
    }

    @Override
    public void removeObserver(LifecycleObserver observer) {
        observers.remove(observer);
    }

    @Override
    public State getCurrentState() {
        return b;
    }

    public void handleLifecycleEvent(Event event) {
        b = event.getTargetState();
        // A copy, so an observer may remove itself while it is told.
        for (LifecycleEventObserver observer : new ArrayList<>(observers)) {
            observer.onStateChanged(owner, event);
        }
    }
}
