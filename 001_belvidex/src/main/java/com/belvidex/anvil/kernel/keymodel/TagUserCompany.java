package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;

/**
 * This class offers the ability to restrict this product to only working
 * if it was installed at a specifically named company.
 */
public class TagUserCompany extends LicenseTagString
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUserCompany(String hostName)
	{
		// Flags default to 0. The parameter carries the company name the tag restricts to.
		this(0, hostName);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param hostName the company name that the tag refers to.
	 */
	public TagUserCompany(long flags, String hostName)
	{
		super(LicenseTagType.USER_COMPANY, flags, hostName);
	}

	/**
	 * This method indicates if a tag is valid for this customer's company.
	 */
	public boolean isValidForCustomer(Customer customer)
	{
		final boolean result;
		final String customersCompany;
		final String myCompany;
		
		customersCompany = customer.getCompany();
		myCompany = getValue();
		// This is an exact, case-sensitive match, unlike the name and email tags. A null company
		// on the customer never matches.
		result = myCompany.equals(customersCompany);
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
			// Rebuilds the tag from a stored key, keeping its flags and the company name as read.
			result = new TagUserCompany(flags, value);
			return result;
		}
	}
}
