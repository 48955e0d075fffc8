/*
 * Adds saving to PropertyLoader by writing the loaded properties back to the same location they
 * were read from.
 */
package com.belvidex.util.properties;

import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.poseidon.util.Files;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public abstract class PropertyLoaderAndSaver extends PropertyLoader {

	private static final ILogger LOGGER = LoggerRegistry
			.getLogger( "com.belvidex.util.properties.PropertyLoaderAndSaver" );

	protected PropertyLoaderAndSaver() {
		super();
	}

	protected void saveProperties() {
		FileOutputStream outputStream = null;
		// Opening the stream truncates the existing file before anything is written.
		final File propertiesFile = new File( _propertiesLocation );
		try {
			outputStream = new FileOutputStream( propertiesFile );
			_properties.store( outputStream, null );
			LOGGER.debug( "[Configuration] saved" );
		}
		catch (IOException e) {
			// The error is only logged, so callers such as setProperty keep the in-memory change
			// even though the file was not updated.
			LOGGER.error( "[Configuration] Unable to save configuration to file " + propertiesFile );
		}
		finally {
			Files.close( outputStream );
		}
	}

}
