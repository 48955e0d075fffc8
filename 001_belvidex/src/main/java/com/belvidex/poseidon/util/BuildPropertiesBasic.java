/*
 * Reads build.properties from beside this class on the first lookup and answers every version and
 * edition query from that cached Properties object. Each public getter goes through the
 * synchronized get, so concurrent first calls load the file only once. A missing or unreadable
 * resource throws IllegalStateException, and each later call tries the load again.
 */
package com.belvidex.poseidon.util;

import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * The version and edition of this build, read from the resource build.properties beside this
 * class.
 */
public class BuildPropertiesBasic {

    private static final String RESOURCE = "build.properties";

    private static Properties _properties;

    private BuildPropertiesBasic() {
    }

    private static synchronized String get(String key) {
        if (_properties == null) {
            URL url = BuildPropertiesBasic.class.getResource(RESOURCE);
            if (url == null) {
                throw new IllegalStateException("Missing resource " + RESOURCE);
            }
            try {
                _properties = Files.readPropertiesFromUrl(url);
            } catch (IOException e) {
                throw new IllegalStateException("Cannot read " + url + ": " + e);
            }
        }
        // An absent key gives "", so the int getters then throw NumberFormatException from
        // parseInt.
        return _properties.getProperty(key, "").trim();
    }

    public static int getMajorVersionNumber() {
        return Integer.parseInt(get("version.major"));
    }

    public static int getMinorVersionNumber() {
        return Integer.parseInt(get("version.minor"));
    }

    public static int getMicroVersionNumber() {
        return Integer.parseInt(get("version.micro"));
    }

    /**
     * "" for a release.
     */
    public static String getBetaVersion() {
        return get("version.beta");
    }

    /**
     * The edition's short name, e.g. "PE".
     */
    public static String getEditionShort() {
        return get("edition.short");
    }
}
