package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;

/**
 * This class offers the ability to restrict this product to only working
 * if it was installed by a given user (given by the email).
 */
public class TagUserEmail extends LicenseTagString
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUserEmail(String userEmail)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, userEmail);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagUserEmail(long flags, String userEmail)
	{
		super(LicenseTagType.USER_EMAIL, flags, userEmail);
	}

	/**
	 * This method indicates if a tag is valid for this customer's email address.
	 */
	public boolean isValidForCustomer(Customer customer)
	{
		final boolean result;
		final String userEmail;
		
		userEmail = customer.getEmail();
		// Case is ignored across the whole address, both local part and domain. A customer without
		// an email never matches.
		result = getValue().equalsIgnoreCase(userEmail);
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
			// Rebuilds the tag from a stored key, keeping its flags and the email as read.
			result = new TagUserEmail(flags, value);
			return result;
		}
	}
}
