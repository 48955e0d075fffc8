package com.belvidex.util.properties;

import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.poseidon.util.Utils;

import java.io.File;
import java.io.IOException;

/**
 * Loads a property file that is configured via a System property. If this file does not exist, it
 * is copied from the application's JAR file into the location specified by that System property.
 * 
 */
public abstract class RestoringPropertyLoader extends PropertyLoader {

	private static final ILogger LOGGER = LoggerRegistry
			.getLogger( "com.belvidex.util.properties.RestoringPropertyLoader" );

	protected abstract String getDefaultConfigurationDirectoryName();

	protected abstract String getConfigurationDirectoryPropertyName();

	protected abstract String getOriginalResourceName();

	protected abstract String getConfigurationFilename();

	private File getConfigurationDirectory() {
		final String propertyKey = getConfigurationDirectoryPropertyName();
		final String defaultDirectory = getDefaultConfigurationDirectoryName();
		return getConfigurationDirectory( propertyKey, defaultDirectory );
	}

	/**
	 * Reads the directory from the given System property, falling back to defaultDirectory.
	 */
	private File getConfigurationDirectory(final String propertyKey, final String defaultDirectory) {
		final File configDir = Utils.getDirectoryFromSystemProperty( propertyKey, defaultDirectory );
		LOGGER.info( "Configuration Folder = " + configDir.getAbsolutePath() );
		return configDir;
	}

	/**
	 * This path never sets _propertiesLocation, so error messages from the checked getters show
	 * whatever value it held before.
	 */
	protected void load() throws IOException {
		final String configFilename = getConfigurationFilename();
		final String originalResourceName = getOriginalResourceName();
		final File configDir = getConfigurationDirectory();
		// The original resource is looked up through the class loader that loaded Utils.
		final File configurationFile = Utils.getOrRestoreConfigurationFile( configDir,
				configFilename, originalResourceName, Utils.class.getClassLoader() );
		loadPropertyFile( configurationFile );
	}

	/**
	 * Always restores and loads the original property file.
	 * 
	 * @throws IOException if the configuration file cannot be restored or read
	 */
	protected void forceOriginalLoad() throws IOException {
		final String configFilename = getConfigurationFilename();
		final String originalResourceName = getOriginalResourceName();
		final File configDir = getConfigurationDirectory();
		final File configurationFile = Utils.restoreAndGetConfigurationFile( configDir,
				configFilename, originalResourceName );
		loadPropertyFile( configurationFile );
	}
}
