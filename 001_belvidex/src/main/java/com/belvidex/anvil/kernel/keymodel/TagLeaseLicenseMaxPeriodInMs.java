/*
 * Stores a maximum lease period as a numeric tag, with display text and a factory but no validity
 * check of its own.
 */
package com.belvidex.anvil.kernel.keymodel;

public class TagLeaseLicenseMaxPeriodInMs extends LicenseTagNumber {

	public TagLeaseLicenseMaxPeriodInMs(long leasePeriodInMs) {
		// Flags default to 0.
		this(0, leasePeriodInMs);
	}

	public TagLeaseLicenseMaxPeriodInMs(long flags, long leasePeriodInMs) {
		super(LicenseTagType.LEASE_LICENSE_MAX_PERIOD_IN_MS, flags, leasePeriodInMs);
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
			final LicenseTag tag = new TagLeaseLicenseMaxPeriodInMs(flags, value);
			return tag;
		}

	}

}
