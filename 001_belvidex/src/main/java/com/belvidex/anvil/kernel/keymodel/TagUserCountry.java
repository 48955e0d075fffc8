package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.PostalAddress;

/**
 * This class offers the ability to restrict this product to only working
 * if it was installed from a given country.
 */
public class TagUserCountry extends LicenseTagString
{
	/**
	 * This constructor is intended to be used by the LM to create a license tag.
	 */
	public TagUserCountry(String countryCode)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, countryCode);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagUserCountry(long flags, String countryCode)
	{
		super(LicenseTagType.USER_COUNTRY, flags, countryCode);
	}

	/**
	 * This method indicates if a tag is valid for this customer's country.
	 */
	public boolean isValidForCustomer(Customer customer)
	{
		final boolean result;
		final PostalAddress postalAddress;
		final String country;
		
		postalAddress = customer.getPostalAddress();
		// A customer without a postal address is compared as an empty code instead of causing a
		// NullPointerException.
		country = postalAddress != null ? postalAddress.getCountryCode() : "";
		// Case is ignored, so a tag holding "de" matches a customer code "DE". A null code from
		// the address never matches.
		result = getValue().equalsIgnoreCase(country);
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
			result = new TagUserCountry(flags, value);
			return result;
		}
	}
}
