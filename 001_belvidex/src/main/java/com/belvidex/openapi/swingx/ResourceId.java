/*
 * Immutable pair of a bundle name and a key that identifies one localized entry.
 * createSubResourceId derives related entries in the same bundle, for example ("menu", "open")
 * plus "_icon" gives ("menu", "open_icon").
 */
package com.belvidex.openapi.swingx;

import java.io.Serializable;

public final class ResourceId implements Serializable {
  private final String _bundle;
  private final String _key;

  public ResourceId(String resourceBundle, String resourceKey) {
    _bundle = resourceBundle;
    _key = resourceKey;
  }

  public ResourceId createSubResourceId(String subKey) {
    return new ResourceId(_bundle, _key + subKey);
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

  /**
   * Both fields are compared, and both must be non-null, or equals and hashCode throw
   * NullPointerException.
   */
  public boolean equals(Object o) {
    if (this == o) return true;
    if (!(o instanceof ResourceId)) return false;

    final ResourceId resourceId = (ResourceId) o;

    if (!_bundle.equals(resourceId._bundle)) return false;
    if (!_key.equals(resourceId._key)) return false;

    return true;
  }

  public int hashCode() {
    int result;
    result = _bundle.hashCode();
    result = 29 * result + _key.hashCode();
    return result;
  }
}
