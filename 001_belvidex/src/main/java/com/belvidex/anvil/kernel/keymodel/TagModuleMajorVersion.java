package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

/**
 * This class offers the ability to check the compatibility between the module
 * major release number and license.
 */
public class TagModuleMajorVersion extends LicenseTagNumber
{
	/**
	 * This constructor is intended to be used by the LM to create a license
	 * tag.
	 */
		public TagModuleMajorVersion(long majorRelease)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, majorRelease);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param majorRelease the major release this tag refers to.
	 */
	public TagModuleMajorVersion(long flags, long majorRelease)
	{
		super(LicenseTagType.MODULE_MAJOR_RELEASE, flags, majorRelease);
	}

	/**
	 * This method indicates if a tag is valid for this module.
	 * These methods are used by the LicenseTagManager to ask the tag if it
	 * likes the module version.
	 */
	public boolean isValidForModule(Product moduleInfo)
	{
		final boolean result;
		// The stored long is compared with the module's major number. For example, a stored 3
		// matches version 3.1.0 but not 4.0.0.
		result = getValue() == moduleInfo.getVersion().getMajor().intValue();
		return result;
	}

	public String toString()
	{
		final StringBuilder result;
		result = new StringBuilder();
		result.append("Tag: ");
		result.append(getClass().getName());
		result.append("\n");
		result.append("Value: ");
		result.append(getValue());
		return result.toString();
	}

	/**
	 * This is the Create Class.
	 */
	public static class Create extends LicenseTagNumber.Create
	{
		/**
		 * Rebuilds the tag when a stored key is read back, keeping the key's flags as they were.
		 */
		protected LicenseTag create(long flags, long value)
		{
			final LicenseTag result;
			result = new TagModuleMajorVersion(flags, value);
			return result;
		}
	}
}
