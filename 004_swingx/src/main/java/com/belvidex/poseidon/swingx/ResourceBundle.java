/*
 * Base for bundle classes that register themselves with the Localizer. add derives the resource
 * base path from the class's full name, optionally inserting ".impl" before the simple name, turns
 * dots into slashes, and registers it under the given tag with the class's loader. getName derives
 * a tag by dropping the package and a trailing "ResourceBundle".
 */
package com.belvidex.poseidon.swingx;

/**
 * Class for dynamically loading resource bundles that are subclasses of this
 * one.
 */
public class ResourceBundle {
    protected ResourceBundle() {
    }

    /**
     * For example, class "a.b.MenuResourceBundle" gives "Menu"; a class without that ending keeps
     * its simple name.
     */
    public static String getName(Class resourceBundleClass) {
        Class clazz = resourceBundleClass;
        String bundleName = clazz.getName();
        if(bundleName.indexOf(".")> 0) {
            bundleName = bundleName.substring(bundleName.lastIndexOf('.') +1);
        }
        String resourceBundlePostfix= "ResourceBundle";
        if(bundleName.endsWith("ResourceBundle")) {
            bundleName = bundleName.substring(0, bundleName.length() - "ResourceBundle".length());
        }
        return bundleName;
    }

    protected static void add(String name, Class resourceBundleClass) {
        add(name, resourceBundleClass, false);
    }

    protected static void add(String name, Class resourceBundleClass, boolean useImplFolder) {
        Localizer l = Localizer.getInstance();
        StringBuilder name2 = new StringBuilder(resourceBundleClass.getName());
        if(useImplFolder) {
            // place the bundle in an "impl" subpackage next to the class
            name2.insert(name2.toString().lastIndexOf('.'), ".impl");
        }
        String baseName = name2.toString().replace('.', '/');
        l.addResourceBundle(name, baseName, resourceBundleClass.getClassLoader());
    }


    protected static void remove(String bundleName) {
        Localizer l = Localizer.getInstance();
        l.removeResourceBundle(bundleName);
    }
}
