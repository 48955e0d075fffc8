/*
 * Stores a host name through the string tag base for display and rebuilding, while its machine
 * check accepts any machine.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Machine;

public class TagMachineHostName extends LicenseTagString{

	public TagMachineHostName(String hostName) {
		// Flags default to 0.
		this(0, hostName);
	}

	public TagMachineHostName(long flags, String hostName) {
		super(LicenseTagType.MACHINE_HOST_NAME, flags, hostName);
	}

	@Override
	public boolean isValidForMachine(Machine machine) {
		// the host name is not checked when verifying the machine
		return true;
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
       		final LicenseTag tag = new TagMachineHostName(flags, value);
			return tag;
		}

	}

}
