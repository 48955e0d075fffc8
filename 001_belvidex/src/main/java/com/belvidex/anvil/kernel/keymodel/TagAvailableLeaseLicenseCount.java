/*
 * Keeps a mutable count of lease licenses still available, letting callers test for zero and move
 * the count up or down by one by writing straight to the inherited _value.
 */
package com.belvidex.anvil.kernel.keymodel;

public class TagAvailableLeaseLicenseCount extends LicenseTagNumber {

	public TagAvailableLeaseLicenseCount(long availableLicenses) {
		this(0, availableLicenses);
	}

	public TagAvailableLeaseLicenseCount(long flags, long value) {
		super(LicenseTagType.LEASE_AVAILABLE_LICENSES_COUNT, flags, value);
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
			final TagAvailableLeaseLicenseCount tag = new TagAvailableLeaseLicenseCount(flags, value);
			return tag;
		}

	}

	/**
	 * Only an exact zero counts; a negative count reports false.
	 */
	public boolean isCountZero() {
		return _value == 0;
	}

	public void increaseValue() {
		_value += 1L;
	}
	
	public void decreaseValue() {
		// No lower bound is applied, so decreasing from 0 gives -1.
		_value -= 1L;
	}

}
