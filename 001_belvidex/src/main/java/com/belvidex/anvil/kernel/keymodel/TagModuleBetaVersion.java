/*
 * Holds a beta release label and accepts a module only when its version's beta text matches the
 * label regardless of case; the nested factory rebuilds it from flags and a string.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

public class TagModuleBetaVersion extends LicenseTagString {

	public TagModuleBetaVersion(String betaRelease) {
		// Flags default to 0.
		this(0, betaRelease);
	}

	public TagModuleBetaVersion(long flags, String betaRelease) {
		super(LicenseTagType.MODULE_BETA_RELEASE, flags, betaRelease);
	}

	@Override
	public boolean isValidForModule(Product module) {
		final String betaVersion = module.getVersion().getBeta();
		// A label "b2" matches a module whose beta text is "B2"; a null beta text makes
		// equalsIgnoreCase return false.
		final boolean result = getValue().equalsIgnoreCase(betaVersion);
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
			// Factory hook that wraps the decoded flags and string in this tag.
			final LicenseTag tag = new TagModuleBetaVersion(flags, value);
			return tag;
		}

	}

}
