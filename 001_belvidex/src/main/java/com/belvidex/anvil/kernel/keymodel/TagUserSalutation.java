package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;

/**
 * This class offers the ability to restrict this product to only working
 * if it was installed by a given user (referring to his Salutation).
 */
public class TagUserSalutation extends LicenseTagString
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUserSalutation(String salutation)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, salutation);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagUserSalutation(long flags, String salutation)
	{
		super(LicenseTagType.USER_SALUTATION, flags, salutation);
	}

	/**
	 * This method indicates if a tag is valid for this customer's Salutation (eg, Mr or Ms..).
	 */
	public boolean isValidForCustomer(Customer customer)
	{
		final boolean result;
		final String salutation;
		
		salutation = customer.getSalutation();
		// Case is ignored, so "mr" matches "Mr". A customer with no salutation never matches, and
		// "Mr." with a dot does not match "Mr".
		result = getValue().equalsIgnoreCase(salutation);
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
			// Rebuilds the tag from a stored key, keeping its flags and the salutation as read.
			result = new TagUserSalutation(flags, value);
			return result;
		}
	}
}
