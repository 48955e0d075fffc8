/*
 * Restricts a key to machines whose operating system name matches the stored string regardless of
 * case; the nested factory rebuilds it from flags and a string.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Machine;

public class TagMachineOsName extends LicenseTagString {

	public TagMachineOsName(String osName) {
		// Flags default to 0.
		this(0, osName);
	}

	public TagMachineOsName(long flags, String osName) {
		super(LicenseTagType.MACHINE_OS_NAME, flags, osName);
	}

	@Override
	public boolean isValidForMachine(Machine machine) {
		final String osName = machine.getOsName();
		// "Linux" matches a machine reporting "LINUX"; a null OS name from the machine makes the
		// check fail.
		final boolean result = getValue().equalsIgnoreCase(osName);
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
			final LicenseTag tag = new TagMachineOsName(flags, value);
			return tag;
		}

	}

}
