/*
 * Serves server settings from a properties file whose location is given by the System property
 * named by CONFIG_FILENAME, and writes changes back to that file. initialize() creates the
 * instance through the private constructor, loads it with the inherited load(), and registers it
 * in PropertyRegistry under that same name. The getters use the inherited checked accessors, and
 * setProperty updates the in-memory set before saving it.
 */
package com.belvidex.util.properties;

import com.belvidex.poseidon.util.properties.IPropertyProvider;
import com.belvidex.poseidon.util.properties.PropertyRegistry;

import java.io.File;
import java.io.IOException;

import org.apache.log4j.Logger;

public class FileBasedConcurrentServerPropertyProvider extends PropertyLoaderAndSaver implements IPropertyProvider {

	private static final Logger LOGGER = Logger
			.getLogger(FileBasedConcurrentServerPropertyProvider.class.getName());

	public static final String CONFIG_FILENAME = "floating.server.properties";

	/**
	 * @see com.belvidex.poseidon.util.properties.IPropertyProvider#getProperty(java.lang.String)
	 */
	@Override
	public String getProperty(final String key) {
		// A missing key throws IllegalArgumentException instead of returning null, and calling
		// before loading throws IllegalStateException.
		String property = getCheckedString(key);
		return property;
	}

	@Override
	public int getPropertyInt(final String key, final int defaultValue) {
		// An absent key returns defaultValue, but a value that is present and not an integer, such
		// as "abc", throws IllegalArgumentException.
		int property = getCheckedInt(key, defaultValue);
		return property;
	}

	/**
	 * @see com.belvidex.poseidon.util.properties.IPropertyProvider#getConfigurationDir()
	 */
	@Override
	public String getConfigurationDir() {
		File propertiesFile = getPropertiesFile();
		// This is null when the location has no parent part, such as a bare file name.
		String pathToPropertiesFile = propertiesFile.getParent();
		return pathToPropertiesFile;
	}

	/**
	 * @see com.belvidex.poseidon.util.properties.IPropertyProvider#getPropertiesFile()
	 */
	@Override
	public File getPropertiesFile() {
		// Needs load() to have set the location, because a null path makes the File constructor
		// throw NullPointerException.
		return new File(_propertiesLocation);
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void setProperty(final String key, final String value) {
		if (_properties == null) {
			throw new IllegalStateException("Properties have not been loaded.");
		}
		_properties.setProperty(key, value);
		// Each call rewrites the whole file with every loaded property.
		saveProperties();
	}

	private FileBasedConcurrentServerPropertyProvider() {
		// Hide constructor. Users must use initialize().
	}

	public static boolean initialize() {
		boolean success = false;
		final FileBasedConcurrentServerPropertyProvider instance = new FileBasedConcurrentServerPropertyProvider();
		try {
			instance.load( CONFIG_FILENAME );
			success = true;
		}
		catch (IOException e) {
			LOGGER.error( "Could not initialize ConcurrentServerProperties.", e );
		}
		// This runs after an IOException too, so it registers an instance without properties. A
		// NullPointerException from load() for an unset System property is not caught and skips
		// registration.
		PropertyRegistry.setPropertyProvider( CONFIG_FILENAME, instance );
		return success;
	}

	public static String getConfigurationFileName() {
		return CONFIG_FILENAME;
	}

}
