/*
 * String license tag of type UNSUBSCRIBE_LINK that holds the unsubscribe link text. The
 * one-argument constructor uses flags 0, and Create rebuilds the tag from the stored flags and the
 * decoded string.
 */
package com.belvidex.anvil.kernel.keymodel;

/**
 * This is a <em>string</em> tag where we
 * remember the unsubscribe link.
 */
public class TagUnsubscribeLink extends LicenseTagString
{
	public TagUnsubscribeLink(String unsubscribeLink)
	{
		this(0, unsubscribeLink);
	}
	
	public TagUnsubscribeLink(long flags, String unsubscribeLink)
	{
		super(LicenseTagType.UNSUBSCRIBE_LINK, flags, unsubscribeLink);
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

	public static class Create extends LicenseTagString.Create
	{
		protected LicenseTag create(long flags, String value)
		{
			final LicenseTag result;
			result = new TagUnsubscribeLink(flags, value);
			return result;
		}
	}

	/**
	 * Provides the unsubscribe link
	 */
	public String getUnsubscribeLink()
	{
		// Returns the inherited string value unchanged, because no separate field holds the link.
		return getValue();
	}
}
