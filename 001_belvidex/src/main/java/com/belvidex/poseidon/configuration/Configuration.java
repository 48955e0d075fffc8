/*
 * Keeps string settings in a Properties table that is loaded once from a file in the constructor
 * and written back whole after each change. The typed getters and setters go through getString and
 * putString, so after construction the table is read and changed only inside synchronized methods.
 * Each putString, and each removeKey that really removes an entry, calls save. Read and write
 * failures are only logged, so the table in memory stays usable.
 */
package com.belvidex.poseidon.configuration;

import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Files;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * The program's persistent settings: keys such as "services/browser" with string values, kept in
 * a properties file that is rewritten on every change. Values that do not parse as the asked type
 * give the default.
 */
public class Configuration {

    private static final Logger LOGGER = Logger.getLogger(Configuration.class.getName());

    private final File _file;

    private final Properties _properties = new Properties();

    /**
     * Reads the file if it exists.
     */
    public Configuration(File file) {
        _file = file;
        // A missing file is not an error: the table starts empty and the first save creates the
        // file.
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                _properties.load(inputStream);
            } catch (IOException e) {
                LOGGER.error("Cannot read the configuration " + file, e);
            } finally {
                Files.close(inputStream);
            }
        }
    }

    /**
     * The value, or null.
     */
    public synchronized String getString(String key) {
        return _properties.getProperty(key);
    }

    public synchronized String getString(String key, String defaultValue) {
        // The default applies only to an absent key; a key that is present with a blank value
        // returns that blank value.
        return _properties.getProperty(key, defaultValue);
    }

    public int getInteger(String key, int defaultValue) {
        try {
            String value = getString(key);
            // The value is trimmed, so " 42 " gives 42, while "4.2" or "abc" throw
            // NumberFormatException and fall back to the default.
            return value == null ? defaultValue : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public double getDouble(String key, double defaultValue) {
        try {
            String value = getString(key);
            return value == null ? defaultValue : Double.parseDouble(value.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * "true" or "false" in any case; anything else gives the default.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        String value = getString(key);
        // Both words are checked first because Boolean.parseBoolean turns any other text into
        // false; so "yes" with default true gives true, not false.
        if (value != null && (value.trim().equalsIgnoreCase("true") || value.trim().equalsIgnoreCase("false"))) {
            return Boolean.parseBoolean(value.trim());
        }
        return defaultValue;
    }

    /**
     * The entries whose key matches the regular expression, in a new map.
     */
    public synchronized Map getAllEntriesMatching(String keyPattern) {
        // A malformed pattern throws PatternSyntaxException to the caller; matches() needs the
        // whole key, so "services/.*" takes "services/browser" but not "browser".
        Pattern pattern = Pattern.compile(keyPattern);
        Map result = CollectionFactory.createHashMap();
        for (Iterator iterator = _properties.stringPropertyNames().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            if (pattern.matcher(key).matches()) {
                result.put(key, _properties.getProperty(key));
            }
        }
        return result;
    }

    public synchronized void putString(String key, String value) {
        // Properties rejects a null key or value with NullPointerException before save runs.
        _properties.setProperty(key, value);
        save();
    }

    public void putInteger(String key, int value) {
        putString(key, Integer.toString(value));
    }

    public void putDouble(String key, double value) {
        putString(key, Double.toString(value));
    }

    public void putBoolean(String key, boolean value) {
        putString(key, Boolean.toString(value));
    }

    public synchronized void removeKey(String key) {
        // The file is rewritten only when an entry was really removed.
        if (_properties.remove(key) != null) {
            save();
        }
    }

    /**
     * A failed write is logged; the values stay in memory.
     */
    private void save() {
        OutputStream outputStream = null;
        try {
            // getAbsoluteFile gives a bare name such as "poseidon.properties" a parent folder; a
            // failed mkdirs shows up as the IOException from opening the stream.
            _file.getAbsoluteFile().getParentFile().mkdirs();
            outputStream = new FileOutputStream(_file);
            _properties.store(outputStream, null);
        } catch (IOException e) {
            LOGGER.error("Cannot write the configuration " + _file, e);
        } finally {
            Files.close(outputStream);
        }
    }
}
