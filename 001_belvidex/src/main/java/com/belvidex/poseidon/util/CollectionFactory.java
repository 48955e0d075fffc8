package com.belvidex.poseidon.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * One place that creates the collections the program uses.
 */
public class CollectionFactory {

    private CollectionFactory() {
    }

    public static <T> List<T> createArrayList() {
        return new ArrayList<T>();
    }

    public static <T> List<T> createArrayList(Collection<? extends T> elements) {
        return new ArrayList<T>(elements);
    }

    public static <T> List<T> createLinkedList() {
        return new LinkedList<T>();
    }

    public static <K, V> Map<K, V> createHashMap() {
        return new HashMap<K, V>();
    }

    public static <K, V> Map<K, V> createWeakHashMap() {
        return new WeakHashMap<K, V>();
    }

    public static <T> Set<T> createHashSet() {
        return new HashSet<T>();
    }

    public static <T> Set<T> createHashSet(Collection<? extends T> elements) {
        return new HashSet<T>(elements);
    }

    /**
     * A set that holds its elements weakly: an element that nothing else references drops out.
     */
    public static <T> Set<T> createWeakHashSet() {
        return Collections.newSetFromMap(new WeakHashMap<T, Boolean>());
    }

    /**
     * An unmodifiable collection holding just the given element.
     */
    public static <T> Collection<T> createSingleElementCollection(T element) {
        return Collections.singletonList(element);
    }
}
