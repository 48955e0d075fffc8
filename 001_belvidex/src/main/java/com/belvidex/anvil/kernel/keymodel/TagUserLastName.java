package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;

/**
 * This class offers the ability to restrict this product to only working
 * if it was installed by a given user (referring to his last name).
 */
public class TagUserLastName extends LicenseTagString
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUserLastName(String userName)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, userName);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagUserLastName(long flags, String userName)
	{
		super(LicenseTagType.USER_LAST_NAME, flags, userName);
	}

	/**
	 * This method indicates if a tag is valid for this user.
	 */
	public boolean isValidForCustomer(Customer customer)
	{
		final boolean result;
		final String lastName;

		lastName = customer.getLastName();
		// Case is ignored, so "smith" matches "Smith". A customer with no last name never matches.
		result = getValue().equalsIgnoreCase(lastName);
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
		result.append(_value);
		return result.toString();
	}

	/**
	 * This is the Create Class.
	 */
	public static class Create extends LicenseTagString.Create
	{
		protected LicenseTag create(long flags, String value)
		{
			final LicenseTag result;
			// Rebuilds the tag from a stored key, keeping its flags and the name as read.
			result = new TagUserLastName(flags, value);
			return result;
		}
	}
}
