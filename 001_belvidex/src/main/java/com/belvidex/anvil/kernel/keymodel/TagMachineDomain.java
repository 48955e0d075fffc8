/*
 * Restricts a key to machines whose domain matches the stored string regardless of case; the
 * nested factory rebuilds it from flags and a string.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Machine;

public class TagMachineDomain extends LicenseTagString {

	public TagMachineDomain(String domain) {
		this(0, domain);
	}

	public TagMachineDomain(long flags, String domain) {
		super(LicenseTagType.MACHINE_DOMAIN, flags, domain);
	}

	@Override
	public boolean isValidForMachine(Machine machine) {
		final String domain = machine.getDomain();
		// "Corp.Local" matches a machine domain of "corp.local"; a null machine domain makes the
		// check fail.
		final boolean result = getValue().equalsIgnoreCase(domain);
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
			final LicenseTag tag = new TagMachineDomain(flags, value);
			return tag;
		}

	}

}
