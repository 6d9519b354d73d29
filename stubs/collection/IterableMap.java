package collection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for AndroidX's SafeIterableMap: androidx.arch.core:core-common is served, but keeps
 * private the members that the first commit's androidx.savedstate code reads under these names
 * (iterators, new EntryIterator()). A map in insertion order whose open iterators its users record
 * in iterators.
 */
public class IterableMap<K, V> extends LinkedHashMap<K, V> {
    public final WeakHashMap<EntryIterator, Boolean> iterators = new WeakHashMap<>();

    public class EntryIterator implements Iterator<Map.Entry<K, V>> {
        private final Iterator<Map.Entry<K, V>> entries = entrySet().iterator();

        @Override
        public boolean hasNext() {
            return entries.hasNext();
        }

        @Override
        public Map.Entry<K, V> next() {
            return entries.next();
        }
    }
}
