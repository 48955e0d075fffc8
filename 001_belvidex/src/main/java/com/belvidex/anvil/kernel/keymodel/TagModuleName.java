package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.Product;

/**
 * This class checks if a license matches to a certain module
 * by comparing the module name.
 */
public class TagModuleName extends LicenseTagString
{

	/**
	 * This constructor is intended to be used by LM to create
	 * a license tag.
	 */
	public TagModuleName(String moduleName)
	{
		// Flags default to 0 when the tag is created directly rather than rebuilt from a stored
		// key.
		this(0, moduleName);
	}
	
	/**
	 * This constructor is intended to be used by the license compiler
	 * to recreate a license tag.
	 * @param moduleName is the name of the module this tag corresponds to.
	 */
	public TagModuleName(long flags, String moduleName)
	{
		super(LicenseTagType.MODULE_NAME, flags, moduleName);
	}

	/**
	 * This method is used by the LicenseManager to ask a license tag if he
	 * is valid for a certain module.
	 * @param moduleInfo the module we check against
	 * @return true if the current module matches that license.
	 */
	public boolean isValidForModule(Product moduleInfo)
	{
		final String productName;
		final boolean result;
		productName = moduleInfo.getName();
		// Case is ignored, so a tag holding "Designer" matches a module named "designer". A null
		// module name never matches.
		result = getValue().equalsIgnoreCase(productName);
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
	 * This is the Create class.
	 */
	public static class Create extends LicenseTagString.Create
	{
		/**
		 * Rebuilds the tag from a stored key, keeping the key's flags and the module name as read.
		 */
		protected LicenseTag create(long flags, String moduleName)
		{
			final LicenseTag result;
			result = new TagModuleName(flags, moduleName);
			return result;
		}
	}
}
