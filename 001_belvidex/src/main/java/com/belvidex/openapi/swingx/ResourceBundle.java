/*
 * Base for resource classes that register themselves with the Localizer. getName derives a bundle
 * name from a class name, and add/remove register and unregister the bundle under a chosen name.
 */
package com.belvidex.openapi.swingx;

public class ResourceBundle {
  protected ResourceBundle() {
    // do nothing
  }

  /**
   * Drops the package and a trailing "ResourceBundle". For example, "a.b.MenuResourceBundle"
   * becomes "Menu".
   */
  public static String getName(Class resourceBundleClass) {
    Class clazz = resourceBundleClass;
    String bundleName = clazz.getName();
    if (bundleName.indexOf(".") > 0) {
      bundleName = bundleName.substring(bundleName.lastIndexOf('.') + 1);
    }
    final String resourceBundlePostfix = "ResourceBundle";
    if (bundleName.endsWith(resourceBundlePostfix)) {
      bundleName = bundleName.substring(0, bundleName.length() - resourceBundlePostfix.length());
    }
    return bundleName;
  }

  protected static void add(String bundle, Class resourceBundleClass) {
    final Localizer localizer = Localizer.getInstance();
    // The base name is the class name as a slash path, such as "a/b/MenuResourceBundle", loaded
    // through that class's own loader.
    String baseName = resourceBundleClass.getName().replace('.', '/');
    localizer.addResourceBundle(bundle, baseName, resourceBundleClass.getClassLoader());
  }

  protected static void remove(String resourceBundleName) {
    final Localizer localizer = Localizer.getInstance();
    localizer.removeResourceBundle(resourceBundleName);
  }
}
