package collection;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Stands in for AndroidX's SafeIterableMap (not served): a map in insertion order whose open
 * iterators its users record in iterators.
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
