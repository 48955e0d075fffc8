/*
 * Holds an application name as a string license tag and passes the application-details check only
 * when it matches the product's name regardless of case; the nested factory rebuilds it from flags
 * and a string.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagApplicationName extends LicenseTagString {

	public TagApplicationName(String moduleName) {
		// Flags default to 0.
		this(0, moduleName);
	}

	public TagApplicationName(long flags, String moduleName) {
		super(LicenseTagType.APPLICATION_NAME, flags, moduleName);
	}

	@Override
	public boolean isValidForApplicationDetails(Product details) {
		final String applicationName = details.getName();
		final String name = getValue();
		// "Anvil" matches a product named "ANVIL"; a null product name makes equalsIgnoreCase
		// return false, so the check fails.
		final boolean result = name.equalsIgnoreCase(applicationName);
		return result;
	}

	@Override
	public String toString() {
        return new StringBuilder()
                .append("Tag: ").append(getClass().getName()).append("\n")
                .append("Value: ").append(_value)
                .toString();
	}

	public static class Create extends LicenseTagString.Create {
		@Override
		protected LicenseTag create(long flags, String value) {
			final LicenseTag tag = new TagApplicationName(flags, value);
			return tag;
		}
	}
}
