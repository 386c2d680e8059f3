/*
 * A list of weak references guarded by this object's lock: add wraps each item, and snapshot and
 * collectInto copy out the referents that have not been collected.
 */
package com.elvovia.ad.internal.util;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

// Weak references that don't keep their objects alive; cleared ones are skipped.
public class WeakReferenceList<T> {
    public List<WeakReference<T>> references = new ArrayList<>();

    public synchronized List<T> snapshot() {
        List<T> list = new ArrayList<>();
        collectInto(list);
        return list;
    }

    public synchronized void collectInto(Collection<? super T> collection) {
        // Iterates a copy of the references; a cleared one is skipped here but stays in the list.
        for (WeakReference<T> reference : new ArrayList<>(references)) {
            T referent = reference.get();
            if (referent != null) {
                collection.add(referent);
            }
        }
    }

    /**
     * Duplicates are kept: adding the same item twice makes snapshot return it twice.
     */
    public synchronized void add(T item) {
        references.add(new WeakReference<>(item));
    }
}
