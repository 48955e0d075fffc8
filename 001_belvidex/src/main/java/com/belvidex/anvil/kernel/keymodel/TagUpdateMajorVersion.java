package com.belvidex.anvil.kernel.keymodel;

/**
 * This class holds the major release a key may be updated to.
 */
public class TagUpdateMajorVersion extends LicenseTagNumber
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUpdateMajorVersion(long upgradeMajorRelease)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, upgradeMajorRelease);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param majorRelease the major release this tag refers to.
	 */
	public TagUpdateMajorVersion(long flags, long majorRelease)
	{
		super(LicenseTagType.UPDATE_MAJOR_RELEASE, flags, majorRelease);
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
		protected LicenseTag create(long flags, long value)
		{
			final LicenseTag result;
			// Rebuilds the tag from a stored key with its stored flags and release number.
			result = new TagUpdateMajorVersion(flags, value);
			return result;
		}
	}
}
