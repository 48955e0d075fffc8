/*
 * Records the last valid moment of a key and accepts a date while it is not later than that
 * moment; the nested factory rebuilds it from flags and a date.
 */
package com.belvidex.anvil.kernel.keymodel;

import java.util.Date;

public class TagExpirationDate extends LicenseTagDate {

	public TagExpirationDate(Date expirationDate) {
		this(0, expirationDate);
	}

	public TagExpirationDate(long flags, Date expirationDate) {
		super(LicenseTagType.EXPIRATION_DATE, flags, expirationDate);
	}

	@Override
	public boolean isValidForDate(Date requiredDate) {
		final Date expirationDate = getValue();
		// With expiration at 12:00:00.000, a check at exactly that instant passes and one a
		// millisecond later fails.
		final boolean result = !requiredDate.after(expirationDate);
		return result;
	}

	@Override
	public String toString() {
		return new StringBuilder()
				.append("Tag: ").append(getClass().getName()).append("\n")
				.append("Date: ").append(getValue())
				.toString();
	}
	
	public static class Create extends LicenseTagDate.Create {

		@Override
		public LicenseTag create(long flags, Date date) {
			return new TagExpirationDate(flags, date);
		}
	
	}

}
