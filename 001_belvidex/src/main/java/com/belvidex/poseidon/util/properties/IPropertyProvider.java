package com.belvidex.poseidon.util.properties;

import java.io.File;

/**
 * A source of named settings, registered under a name in the PropertyRegistry.
 */
public interface IPropertyProvider {

    String getProperty(String key);

    int getPropertyInt(String key, int defaultValue);

    /**
     * The folder that holds the properties file.
     */
    String getConfigurationDir();

    File getPropertiesFile();

    /**
     * Sets and persists a value.
     */
    void setProperty(String key, String value);
}
