/*
 * Restricts a key to machines whose operating system version matches the stored string regardless
 * of case; the nested factory rebuilds it from flags and a string.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Machine;

public class TagMachineOsVersion extends LicenseTagString {

	public TagMachineOsVersion(String osVersion) {
		// Flags default to 0.
		this(0, osVersion);
	}

	public TagMachineOsVersion(long flags, String osVersion) {
		super(LicenseTagType.MACHINE_OS_VERSION, flags, osVersion);
	}

	@Override
	public boolean isValidForMachine(Machine machine) {
		final String osVersion = machine.getOsVersion();
		// A stored "10.0" matches a machine reporting "10.0", and any other text or a null version
		// fails.
		final boolean result = getValue().equalsIgnoreCase(osVersion);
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
			final LicenseTag tag = new TagMachineOsVersion(flags, value);
			return tag;
		}

	}

}
