package com.belvidex.poseidon.util.properties;

import com.belvidex.poseidon.util.CollectionFactory;

import java.util.Map;

/**
 * The property providers of the program by name.
 */
public class PropertyRegistry {

    private static final Map _providers = CollectionFactory.createHashMap();

    private PropertyRegistry() {
    }

    /**
     * Registers the provider under the name, replacing an earlier one.
     */
    public static synchronized void setPropertyProvider(String name, IPropertyProvider provider) {
        _providers.put(name, provider);
    }
}
