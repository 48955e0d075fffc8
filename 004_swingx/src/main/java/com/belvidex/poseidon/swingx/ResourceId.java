/*
 * Pairs a bundle tag with a key. createSubResourceId appends a suffix to the key within the same
 * bundle, so ("ui", "save") with "_icon" gives ("ui", "save_icon"). equals and hashCode compare
 * both fields, which makes instances usable as map keys. Both fields must be non-null, because
 * these methods call methods on them.
 */
package com.belvidex.poseidon.swingx;

/**
 * A ResourceId is an immutable data object that holds the ID of a certain resource.
 * This includes a Bundle-Tag and a key.
 */
public class ResourceId {
    private final String _bundle;
    private final String _key;

    public ResourceId(String resourceBundle, String resourceKey) {
        this._bundle = resourceBundle;
        this._key = resourceKey;
    }

    public ResourceId createSubResourceId(String subKey) {
        return new ResourceId(_bundle, this._key +subKey);
    }

    public String getBundle() {
        return _bundle;
    }

    public String getKey() {
        return _key;
    }

    public String toString() {
        return "ResourceId(" + _bundle + ", " + _key + ")";
    }

    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ResourceId)) return false;

        final ResourceId resourceId = (ResourceId) o;

        if (!_bundle.equals(resourceId._bundle)) return false;
        if (!_key.equals(resourceId._key)) return false;

        return true;
    }

    public int hashCode() {
        int result = _bundle.hashCode();
        result = 29 * result + _key.hashCode();
        return result;
    }
}
