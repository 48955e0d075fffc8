package com.belvidex.util.properties;

import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.poseidon.util.Files;
import com.belvidex.poseidon.util.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URL;
import java.util.Properties;

/**
 * Load properties from a property file whose location is given by a System property, either a
 * local file or an http/ftp URL.
 */
public abstract class PropertyLoader {

	private static final ILogger LOGGER = LoggerRegistry
			.getLogger( "com.belvidex.util.properties.PropertyLoader" );

	protected Properties _properties;

	protected String _propertiesLocation;

	/**
	 * Sets _propertiesLocation before loading, so it stays set even when loading fails. An
	 * IOException is logged here and rethrown unchanged.
	 */
	protected void load(final String propertyName) throws IOException, NullPointerException {
		// Read the System property that holds the location of the properties file.
		_propertiesLocation = System.getProperty( propertyName );
		if (_propertiesLocation == null) {
			throw new NullPointerException( "System property " + propertyName + " is not set!" );
		}
		// A leading "~" is resolved here, so reading and saving use the same file.
		_propertiesLocation = Utils.resolveUserHomePath( _propertiesLocation );

		try {
			loadPropertyFile( _propertiesLocation );
		}
		catch (IOException e) {
			LOGGER.error( "Error while loading properties from file set in property "
					+ propertyName + ".", e );
			throw e;
		}
	}


	private void loadPropertyFile(final String propertiesLocation) throws IOException {
		// Only the exact lowercase prefixes "http:" and "ftp:" count as URLs; anything else,
		// including "https:", is treated as a local path.
		if (propertiesLocation.startsWith( "http:" )
				|| propertiesLocation.startsWith( "ftp:" )) {
			final URL propertiesUrl = new URL( propertiesLocation );
			loadPropertyFile( propertiesUrl );
		}
		else {
			final String absolutePropertiesLocation = Utils.resolveUserHomePath( propertiesLocation );
			final File propertiesFile = new File( absolutePropertiesLocation );
			// Checked up front so the error names the resolved path.
			if (!propertiesFile.exists()) {
				throw new IOException( "File \"" + absolutePropertiesLocation
						+ "\" does not exist." );
			}
			loadPropertyFile( propertiesFile );
		}
	}

	private void loadPropertyFile(final URL propertiesUrl) throws IOException {
		LOGGER.info( "Loading properties from URL \"" + propertiesUrl + "\"." );
		_properties = Files.readPropertiesFromUrl( propertiesUrl );
	}

	protected void loadPropertyFile(final File propertiesFile) throws IOException {
		LOGGER.info( "Loading properties from file \"" + propertiesFile.getAbsolutePath() + "\"." );
		// Loads into a fresh object and assigns it only after a full read, so a failed read leaves
		// the previous _properties in place.
		final Properties properties = new Properties();
		final FileInputStream fileInputStream = new FileInputStream( propertiesFile );
		try {
			properties.load( fileInputStream );
		}
		finally {
			fileInputStream.close();
		}

		_properties = properties;
	}

	/**
	 * Retrieves a required property from the file. If the property has not been set in the
	 * properties files, an IllegalArgumentException is thrown. This behavior distinguishes this
	 * method from {@link #get(String)}.
	 * 
	 * @throws IllegalArgumentException if the property is not set
	 */
	protected String getCheckedString(final String key) throws IllegalArgumentException {
		final String value = get( key );
		if (value == null) {
			throw new IllegalArgumentException( "Property " + key
					+ " is not set in properties file " + _propertiesLocation + "! Aborting." );
		}
		return value;
	}

	public String getPropertiesLocation() {
		return _propertiesLocation;
	}

	protected boolean getCheckedBoolean(final String key, final Boolean defaultValue)
			throws IllegalArgumentException {
		final String value = get( key );
		// The default applies only to an absent key. A present value must be exactly "true" or
		// "false", so "True" or "yes" throws.
		if (value == null && defaultValue == null) {
			throw new IllegalArgumentException( "Property " + key
					+ " is not set in properties file " + _propertiesLocation + "! Aborting." );
		}
		boolean result;
		if (value == null) {
			result = defaultValue.booleanValue();
		}
		else if ("true".equals( value )) {
			result = true;
		}
		else if ("false".equals( value )) {
			result = false;
		}
		else {
			throw new IllegalArgumentException( "Value for property " + key
					+ " must be either true or false, but was " + value );
		}

		return result;
	}

	protected double getCheckedDouble(final String key) throws IllegalArgumentException {
		final String value = getCheckedString( key );
		final double result = parseDouble( value, key );
		return result;
	}

	private double parseDouble(final String value, final String key)
			throws IllegalArgumentException {
		try {
			final double result = Double.parseDouble( value );
			return result;
		}
		catch (final NumberFormatException e) {
			throw new IllegalArgumentException( "Cannot parse double value for property " + key
					+ ": " + value );
		}
	}

	protected int getCheckedInt(final String key) throws IllegalArgumentException {
		final String value = getCheckedString( key );
		final int result = parseInteger( value, key );
		return result;
	}

	private int parseInteger(final String value, final String key) throws IllegalArgumentException {
		try {
			final int result = Integer.parseInt( value );
			return result;
		}
		catch (final NumberFormatException e) {
			throw new IllegalArgumentException( "Cannot parse integer value for property " + key
					+ ": " + value );
		}
	}

	/**
	 * The default applies only to an absent key. A present but unparsable value such as "" or
	 * "abc" still throws.
	 */
	protected int getCheckedInt(final String key, final int defaultvalue)
			throws IllegalArgumentException {
		final String value = get( key );
		if (value == null) {
			return defaultvalue;
		}
		final int result = parseInteger( value, key );
		return result;
	}

	/**
	 * Retrieves a String property from the properties file. If the property has not been set in the
	 * properties files, null is returned.
	 * 
	 * @throws IllegalStateException if no properties have been loaded yet
	 */
	public String get(final String key) throws IllegalStateException {
		// Null until a load has succeeded.
		if (_properties == null) {
			throw new IllegalStateException( "Call load() first!" );
		}
		final String value = _properties.getProperty( key );
		return value;
	}

}
