package com.belvidex.anvil;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.poseidon.util.BuildPropertiesBasic;
import com.belvidex.poseidon.util.ProductVersion;

/**
 * Builds product, edition and version information from the build
 * properties.
 *  
 */
public class BuildPropertiesAndProductUtil {
	/**
	 * Returns the current version
	 */
	public static ProductVersion getCurrentVersion() {

		// Every call reads the build properties again, so the version always reflects the current
		// build properties.
		int majorVersion = BuildPropertiesBasic.getMajorVersionNumber();
		int minorVersion = BuildPropertiesBasic.getMinorVersionNumber();
		int microVersion = BuildPropertiesBasic.getMicroVersionNumber();
		String betaVersion = BuildPropertiesBasic.getBetaVersion();

		// The beta version goes in as a string alongside the three numbers.
		ProductVersion productVersion = ProductVersion.createProductVersion(
				majorVersion, minorVersion, microVersion, betaVersion);

		return productVersion;
	}

	/**
	 * Returns the current edition
	 */
	public static ProductEditionImpl getCurrentEdition() {

		// The edition is looked up by its short name from the build properties.
		String shortName = BuildPropertiesBasic.getEditionShort();

		ProductEditionImpl poseidonEdition = ProductEditionImpl
				.get(shortName);

		return poseidonEdition;
	}

	/**
	 * Returns the current product
	 */
	public static ProductImpl getCurrentProduct(String productName) {

		// The edition and version are rebuilt on each call and combined with the caller's product
		// name.
		ProductEditionImpl poseidonEdition = getCurrentEdition();
		ProductVersion poseidonVersion = getCurrentVersion();

		ProductImpl poseidonProductInfo = new ProductImpl(
				productName, poseidonEdition, poseidonVersion);

		return poseidonProductInfo;
	}

}
