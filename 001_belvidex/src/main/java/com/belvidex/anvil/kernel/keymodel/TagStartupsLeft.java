package com.belvidex.anvil.kernel.keymodel;

/**
 * This class represents a tag that contains the number of startups left
 * for a startup key.
 */
public class TagStartupsLeft extends LicenseTagNumber
{
	/**
	 * This constructor is intended to be used by LM to create a license tag.
	 */
	public TagStartupsLeft(long startupsLeft)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, startupsLeft);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 */
	public TagStartupsLeft(long flags, long startupsLeft)
	{
		super(LicenseTagType.STARTUPS_LEFT, flags, startupsLeft);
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

	public static class Create extends LicenseTagNumber.Create
	{
		protected LicenseTag create(long flags, long value)
		{
			final LicenseTag result;
			result = new TagStartupsLeft(flags, value);
			return result;
		}
	}

	/**
	 * This method decreases the number of startups left by 1
	 * @return true if the operation was successful and the tag has
	 * 			the value to be decreased.
	 */
	public boolean decreaseValue()
	{
		final boolean result;
		// The count never drops below zero. For example, 1 becomes 0 and the call returns true; a
		// second call leaves 0 and returns false.
		if (_value > 0) 
		{
			_value --;
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	/**
	 * This method sets the number of startups left to 0.
	 */
	public void deleteAllStartups()
	{
		_value = 0;
	}

	/**
	 * This method changes the all available number of startups.
	 */
	public void setValue(long newValue)
	{
		// The value is taken as given with no range check. At 0 or below, decreaseValue returns
		// false.
		_value = newValue;
	}
}
