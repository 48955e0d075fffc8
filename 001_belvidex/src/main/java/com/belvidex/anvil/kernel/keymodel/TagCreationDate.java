/*
 * Records when a key was created and accepts a date only if it is not earlier than that moment;
 * the nested factory rebuilds it from flags and a date.
 */
package com.belvidex.anvil.kernel.keymodel;

import java.util.Date;

public class TagCreationDate extends LicenseTagDate {

	public TagCreationDate() {
		// The no-argument form stamps the current time.
		this(0, new Date());
	}

	public TagCreationDate(Date creationDate) {
		this(0, creationDate);
	}

	public TagCreationDate(long flags, Date creationDate) {
		super(LicenseTagType.CREATION_DATE, flags, creationDate);
	}

	@Override
	public boolean isValidForDate(Date date) {
		final Date creationDate = getValue();
		// With creation at 10:00, a check at 10:00 passes because an equal date is not before it,
		// while 09:59 fails.
		final boolean result = !date.before(creationDate);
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
			return new TagCreationDate(flags, date);
		}

	}

}
