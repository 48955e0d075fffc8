/*
 * Carries only its tag type, its display text and its factory, and adds no validity check of its
 * own.
 */
package com.belvidex.anvil.kernel.keymodel;

/**
 * This tag holds the string used to describe the distributor of the key.
 *
 */
public class TagDistributor extends LicenseTagString {

	public TagDistributor(String distributor) {
		// Flags default to 0.
		this(0, distributor);
	}

	public TagDistributor(long flags, String distributor) {
		super(LicenseTagType.DISTRIBUTOR, flags, distributor);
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
			final LicenseTag tag = new TagDistributor(flags, value);
			return tag;
		}

	}

}
