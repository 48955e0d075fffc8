package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

/**
 * This class offers the ability to check the compatibility between the module
 * minor release number and license.
 */
public class TagModuleMinorVersion extends LicenseTagNumber
{
	/**
	 * This constructor is intended to be used by the LM to create a license
	 * tag.
	 */
	public TagModuleMinorVersion(long minorRelease)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, minorRelease);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param minorRelease the minor release this tag refers to.
	 */
	public TagModuleMinorVersion(long flags, long minorRelease)
	{
		super(LicenseTagType.MODULE_MINOR_RELEASE, flags,	minorRelease);
	}

	/**
	 * This method indicates if a tag is valid for this module.
	 * These methods are used by the LicenseTagManager to ask the tag if it
	 * likes the module version.
	 */
	public boolean isValidForModule(Product moduleInfo)
	{
		final boolean result;
		// Only the minor number is checked. For example, a stored 2 matches 1.2.0 and 3.2.9 alike,
		// whatever the major and micro numbers are.
		result = getValue() == moduleInfo.getVersion().getMinor().intValue();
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
			result = new TagModuleMinorVersion(flags, value);
			return result;
		}
	}
}
