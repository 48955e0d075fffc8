/*
 * Presents several collections as one read-only-sized collection. Size, contains, toArray and
 * iteration run over the parts in array order. Removing, clearing and retaining change the
 * underlying parts in place. add and addAll are refused because there is no rule for which part
 * would take a new element. The inner iterator walks one part at a time and skips empty parts when
 * it moves on.
 */
package com.belvidex.util;

import com.belvidex.poseidon.util.CollectionFactory;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Read-through view over several collections; adding is not supported.
 */
public class CompositeCollection implements Collection {

    /**
     * Underlying parts in iteration order. Elements are not copied, so changes to a part show
     * through this view.
     */
    private Collection[] _collections;

    /**
     * Constructor; nested composite collections are flattened.
     */
    public CompositeCollection(Collection collections) {
        // Elements of the argument that are not collections are skipped. A composite contributes
        // its parts rather than itself. For example, [A, composite(B, C), "x"] yields the parts
        // [A, B, C].
        Collection result = CollectionFactory.createArrayList();

        Iterator collsIterator = collections.iterator();

        while (collsIterator.hasNext()) {
            Object next = collsIterator.next();

            if (next instanceof CompositeCollection) {
                CompositeCollection subColls = (CompositeCollection) next;

                Collection[] otherColls = subColls._collections;

                for (int i = 0; i < otherColls.length; i++) {
                    result.add(otherColls[i]);
                }
            } else if (next instanceof Collection) {
                Collection subCollection = (Collection) next;
                result.add(subCollection);
            }
        }

        _collections = (Collection[])(Collection[])result.toArray(new Collection[result.size()]);
    }

    /**
     * Constructor
     */
    public CompositeCollection(Collection[] collections) {
        // The array is kept as given, so later writes into it change the view. Composites inside
        // it are not flattened.
        _collections = collections;
    }

    /**
     * Methods from Collection.
     */
    public int size() {
        // Parts are summed without checking for duplicates. With A = {1, 2} and B = {2}, the size
        // is 3.
        int size = 0;

        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];
            size += current.size();
        }

        return size;
    }

    /**
     * Empties every underlying collection, not just this view.
     */
    public void clear() {
        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];
            current.clear();
        }
    }

    public boolean isEmpty() {
        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];

            if (!current.isEmpty()) {
                return false;
            }
        }

        return true;
    }

    public Object[] toArray() {
        Object[] result = new Object[size()];

        return toArrayInternal(result);
    }

    public Object[] toArray(Object[] a) {
        int size = size();

        // A too-small array is not filled; a new array of the same runtime type is returned instead.
        if (size > a.length) {
            return toArrayInternal((Object[]) Array.newInstance(a.getClass().getComponentType(), size));
        }

        Object[] result = toArrayInternal(a);

        // Marks the end of the elements with null, as the Collection contract asks when the array
        // has room to spare.
        if (a.length > size) {
            a[size] = null;
        }

        return result;
    }

    /**
     * Copies each part's own toArray result at a running offset. The array must be at least size()
     * long, which both callers ensure.
     */
    private Object[] toArrayInternal(Object[] a) {
        int index = 0;

        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];

            Object[] objects = current.toArray();

            System.arraycopy(objects, 0, a, index, objects.length);

            index += objects.length;
        }

        return a;
    }

    public boolean add(Object o) {
        throw new UnsupportedOperationException();
    }

    public boolean contains(Object o) {
        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];

            if (current.contains(o)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Only the first part that reports a removal is changed, and only once. An element held by two
     * parts stays in the later one.
     */
    public boolean remove(Object o) {
        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];

            if (current.remove(o)) {
                return true;
            }
        }

        return false;
    }

    public boolean addAll(Collection c) {
        throw new UnsupportedOperationException();
    }

    public boolean containsAll(Collection c) {
        Iterator iterator = c.iterator();

        while (iterator.hasNext()) {
            Object o = iterator.next();

            if (!contains(o)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Each element of c goes through remove, so one occurrence per element is dropped. With A =
     * {x}, B = {x} and c = [x], B still holds x afterwards.
     */
    public boolean removeAll(Collection c) {
        boolean result = false;

        Iterator iterator = c.iterator();

        while (iterator.hasNext()) {
            Object o = iterator.next();
            result |= remove(o);
        }

        return result;
    }

    public boolean retainAll(Collection c) {
        boolean result = false;

        for (int i = 0; i < _collections.length; i++) {
            Collection current = _collections[i];
            result |= current.retainAll(c);
        }

        return result;
    }

    public Iterator iterator() {
        return new CompositeIterator();
    }

    /**
     * Tracks the index of the current part and that part's iterator. remove acts on the part the
     * last element came from.
     */
    private class CompositeIterator implements Iterator {
        private int _collectionIndex;
        private Iterator _subIterator;

        /**
         * With no parts, _subIterator stays null. hasNext is then false and remove throws
         * IllegalStateException.
         */
        public CompositeIterator() {
            if (_collections.length > 0) {
                _subIterator = _collections[0].iterator();
            }
        }

        public void remove() {
            if (_subIterator == null) {
                throw new IllegalStateException();
            }
            _subIterator.remove();
        }

        public boolean hasNext() {
            if (_subIterator != null && _subIterator.hasNext()) {
                return true;
            }

            // Looks ahead without moving. It is true only if some later part is non-empty at the
            // time of the call.
            int nextCollectionIndex = getNextCollectionIndex();

            if (nextCollectionIndex >= 0) {
                return true;
            }

            return false;
        }

        /**
         * Index of the next non-empty collection after the current one, or -1.
         */
        private int getNextCollectionIndex() {
            int next = _collectionIndex;

            while (true) {

                next += 1;

                if (next >= _collections.length) {
                    return -1;
                } else {
                    if (!_collections[next].isEmpty()) {
                        return next;
                    }
                }
            }
        }

        public Object next() {
            if (_subIterator != null && _subIterator.hasNext()) {
                return _subIterator.next();
            }

            int nextCollectionIndex = getNextCollectionIndex();

            if (nextCollectionIndex == -1) {
                throw new NoSuchElementException();
            }
            // Moves to the next non-empty part found by the lookahead and starts a fresh iterator
            // on it.
            _collectionIndex = nextCollectionIndex;

            _subIterator = _collections[_collectionIndex].iterator();

            return _subIterator.next();
        }
    }


}
