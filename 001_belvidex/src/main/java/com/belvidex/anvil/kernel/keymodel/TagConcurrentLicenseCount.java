package com.belvidex.anvil.kernel.keymodel;

/**
 * Wraps the number of floating licenses available for this key
 *
 */
public class TagConcurrentLicenseCount extends LicenseTagNumber {

	/**
	 * Flags pass through unchanged; the one-argument constructor uses 0.
	 */
	public TagConcurrentLicenseCount(long flags, long value) {
		super(LicenseTagType.CONCURRENT_LICENSE_COUNT, flags, value);
	}

	public TagConcurrentLicenseCount(long value) {
		this(0, value);
	}

	/**
	 *
	 * @return the number of floating licenses available for the key
	 */
	public long getFloatingLicenseCount() {
		return getValue();
	}

	@Override
	public String toString() {
        return new StringBuilder().append("Tag: ").append(getClass().getName()).append("\n")
        		.append("Value: ").append(getValue())
        		.toString();
	}

	/**
	 * Rebuilds the tag from the decoded flags and value; the type comes from the constructor.
	 */
	public static class Create extends LicenseTagNumber.Create {

		@Override
		protected LicenseTag create(long flags, long value) {
			final LicenseTag tag = new TagConcurrentLicenseCount(flags, value);
			return tag;
		}

	}

}
