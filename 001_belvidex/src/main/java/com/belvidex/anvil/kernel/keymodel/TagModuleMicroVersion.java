package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

/**
 * This class offers the ability to check the compatibility between the module
 * micro build version and license.
 */
public class TagModuleMicroVersion extends LicenseTagNumber
{
	/**
	 * This constructor is intended to be used by the LM to create a license
	 * tag.
	 */
	public TagModuleMicroVersion(long microRelease)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, microRelease);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param microRelease the micro release this tag refers to.
	 */
	public TagModuleMicroVersion(long flags, long microRelease)
	{
		super(LicenseTagType.MODULE_MICRO_RELEASE, flags,	microRelease);
	}

	/**
	 * This method indicates if a tag is valid for this module.
	 * These methods are used by the LicenseTagManager to ask the tag if it
	 * likes the module version.
	 */
	public boolean isValidForModule(Product moduleInfo)
	{
		final boolean result;
		// Only the micro number is checked. For example, a stored 7 matches 2.0.7 and 5.3.7 alike,
		// whatever the major and minor numbers are.
		result = getValue() == moduleInfo.getVersion().getMicro().intValue();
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
			result = new TagModuleMicroVersion(flags, value);
			return result;
		}
	}
}
