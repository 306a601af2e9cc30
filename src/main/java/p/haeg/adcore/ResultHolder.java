/*
 * Wraps a public, mutable list; size, emptiness and indexed reads go straight to it, and get
 * throws for an index outside 0 to size minus one.
 */
package p.haeg.adcore;

import java.util.ArrayList;
import java.util.List;

/** A list of values kept in prefs as JSON. */
public class ResultHolder<T> {
    public List<T> items = new ArrayList<>();

    public boolean isEmpty() {
        return items.isEmpty();
    }

    public int size() {
        return items.size();
    }

    public T get(int index) {
        return items.get(index);
    }
}
