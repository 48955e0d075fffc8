package com.belvidex.poseidon.swingx;

import com.belvidex.poseidon.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;

/**
 * Manages basic configuration data
 *
 *
 */
public class Configurator {
    //the singleton instance
    private static Configurator configurator;

    //the stored properties
    private Properties properties = new Properties();
    public final static String LANGUAGE = "language";

    /**
     * Constructor to create a new Configurator
     */
    private Configurator() {
        // A missing or unreadable file is not an error: properties stay empty and defaults are
        // created below.
        try {
            final String propertiesPath = getPropertiesPath();
            try (FileInputStream in = new FileInputStream(propertiesPath)) {
                properties.load(in);
            }
        } catch (IOException e) {
        }
        // This also runs when the file exists but holds no entries, and it writes the defaults
        // back to disk.
        if (properties.isEmpty()) {
            createDefaultProperties();
        }
    }

    private String getPropertiesPath() {
        final String configDir = Utils.getConfigDir(Utils.EDITION);
        final String propertiesPath = configDir + File.separatorChar + "poseidon.properties";
        return propertiesPath;
    }

    /**
     * Returns the singleton instance of the Configurator
     *
     * @return the configurator as Object
     */
    public static Configurator getInstance() {
        // Created lazily on first call; the constructor reads the file at that point.
        if (configurator == null) {
            configurator = new Configurator();
        }
        return configurator;
    }

    /**
     * Creates the default properties if there have none been detected
     */
    private void createDefaultProperties() {
        // Localizer reads this language when it loads each bundle.
        setProperty(LANGUAGE, "en");
        storeProperties();
    }

    /**
     * Stores the properties
     */
    public void storeProperties() {
        try {
            // Write failures are printed, not thrown, so callers cannot tell whether the save
            // happened.
            try (FileOutputStream out = new FileOutputStream(getPropertiesPath())) {
                properties.store(out, null);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the language
     */
    public String getLanguage() {
        return properties.getProperty("language");
    }

    /**
     * Sets a property
     *
     * @param key   the key
     * @param value the value
     */
    public void setProperty(String key, String value) {
        properties.setProperty(key, value);
    }

    /**
     * Returns all properties
     */
    public Properties getProperties() {
        return properties;
    }
}
