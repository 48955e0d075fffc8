package com.belvidex.anvil.kernel.keymodel;

/**
 * This class represents a boolean tag for rent licenses.
 */
public class TagRentLicense extends LicenseTagBoolean
{
	/**
	 * This constructor is intended to be used by LM to create a
	 * license tag.
	 */
	public TagRentLicense(boolean isUnlimited)
	{
		// Flags default to 0 when the tag is created directly; the boolean is passed on unchanged.
		this(0, isUnlimited);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagRentLicense(long flags, boolean isUnlimited)
	{
		super(LicenseTagType.RENT_LICENSE, flags,	isUnlimited);
	}

	public String toString()
	{
		final StringBuilder result;
		result = new StringBuilder();
		result.append("Tag: ");
		result.append(getClass().getName());
		result.append("\n");
		result.append("is unlimited: ");
		result.append(getValue());
		return result.toString();
	}

	/**
	 * This is the create class.
	 */
	public static class Create extends LicenseTagBoolean.Create
	{
		/**
		 * Rebuilds the tag from a stored key with its flags. This method is public, while the
		 * number and string tag factories here are protected.
		 */
		public LicenseTag create(long flags, boolean isUnlimited)
		{
			final LicenseTag result;
			result = new TagRentLicense(flags, isUnlimited);
			return result;
		}
	}
}
