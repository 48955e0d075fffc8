/*
 * Holds a numeric minor release as a license tag and accepts a product only when its version's
 * minor number equals that value; the nested factory rebuilds the tag from decoded flags and a
 * number.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagApplicationMinorVersion extends LicenseTagNumber {

	public TagApplicationMinorVersion(long minorRelease) {
		// Flags default to 0 when only the release number is given.
		this(0, minorRelease);
	}

	public TagApplicationMinorVersion(long flags, long minorRelease) {
		super(LicenseTagType.APPLICATION_MINOR_RELEASE, flags, minorRelease);
	}

	@Override
	public boolean isValidForVersion(Product version) {
		final boolean result;
		// A tag valued 3 passes for a product whose minor number is 3 and fails for one whose
		// minor number is 4.
		if (getValue() == version.getVersion().getMinor().intValue()) {
			result = true;
		} else {
			result = false;
		}
		return result;
	}

	@Override
	public String toString() {
        return new StringBuilder()
                .append("Tag: ").append(getClass().getName()).append("\n")
                .append("Value: ").append(getValue())
                .toString();
	}
	
	public static class Create extends LicenseTagNumber.Create {
			@Override
			protected LicenseTag create(long flags, long value) {
				final LicenseTag tag = new TagApplicationMinorVersion(flags, value);
				return tag;
			}
		}

}
