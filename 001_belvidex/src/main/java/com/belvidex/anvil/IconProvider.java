package com.belvidex.anvil;

import java.io.File;
import java.net.MalformedURLException;
import java.util.jar.JarFile;

/**
 * Holds the resolver that supplies the jar file to verify.
 * 
 */
public class IconProvider {

	/**
	 * Static, so one resolver is shared by all callers until it is replaced or set to null.
	 */
	private static JarResolver _jarResolver;

	/**
	 * resourcePackJar stays null here, so the result is Boolean.TRUE or Boolean.FALSE from the
	 * check.
	 */
	public static Object getDefaultIconForName(String productName) throws MalformedURLException {
		File resourcePackJar = null;
        if (DefaultIconProvider.doVerifyAnvilJar(productName, resourcePackJar)) {
        	if (resourcePackJar == null)
        		return Boolean.TRUE;

        	return resourcePackJar.toURL();
        }
        return Boolean.FALSE;
	}

	public static void setJarResolver(JarResolver jarResolver) {
		_jarResolver = jarResolver;
	}

	/**
	 * Returns null when no resolver is set. The resolver itself may also return null.
	 */
	public static JarFile getJarFile() {
		if (_jarResolver != null) {
			JarFile jf = _jarResolver.resolveJarFile();
			return jf;
		}
		return null;
	}

	public static boolean hasJarResolver() {
		return _jarResolver != null;
	}

	public interface JarResolver {
		
		public JarFile resolveJarFile();
	}

}
