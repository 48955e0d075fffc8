package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;

/**
 * This class represents the tag that indicates which version to upgrade this
 * key to.
 */
public class TagUpdateRequirements extends LicenseTag
{
	static ILogger _logger = LoggerRegistry.getLogger("com.belvidex.anvil.kernel.utils.BinaryBuffer.TagUpdateRequirements");
	
	final String _productName;
	final String _editionShortName;
	final boolean _requiresConcurrentKey;

	/**
	 * This constructor will
	 * create a update requirements tag that does not require a concurrent key.
	 * 
	 * @param productName the name of the product this requires
	 * @param editionShortName the short name of the edition it requires
	 */
	public TagUpdateRequirements(String productName, String editionShortName)
	{
		// A tag built here requires no concurrent key. A stored tag that lacks the flag is read
		// back as requiring one.
		this(0, productName, editionShortName);
	}
	
	/**
	 * This constructor will
	 * create a update requirements tag.
	 * 
	 * @param productName the name of the product this requires
	 * @param editionShortName the short name of the edition it requires
	 * @param requiresConcurrentKeyForUpdate If true, requires another key (of
	 *                the required edition) for an update.
	 */
	public TagUpdateRequirements(String productName,
								 String editionShortName,
								 boolean requiresConcurrentKeyForUpdate)
	{
		this(0, productName, editionShortName, requiresConcurrentKeyForUpdate);
	}
	
	/**
	 * This constructor will
	 * create a update requirements tag that does not require a concurrent key.
	 * 
	 * @param productName the name of the product this requires
	 * @param editionShortName the short name of the edition it requires
	 */
	public TagUpdateRequirements(long flags, String productName,
		String editionShortName)
	{
		this(flags, productName, editionShortName, false);
	}
	
	public TagUpdateRequirements(long flags, String productName,
		String editionShortName, boolean requiresConcurrentKey)
	{
		// Both strings are kept as given. equals and hashCode call methods on them, so they are
		// expected to be non-null.
		super(LicenseTagType.UPDATE_REQUIREMENTS, flags);
		_productName = productName;
		_editionShortName = editionShortName;
		_requiresConcurrentKey = requiresConcurrentKey;
	}

	public void addData(BinaryBuffer bytes)
	{
		// Write order is product, then edition, then the flag. Create reads in the same order, and
		// because the flag comes last, data that ends after the edition still parses.
		bytes.addString(_productName);
		bytes.addString(_editionShortName);
		bytes.addBoolean(_requiresConcurrentKey);
	}

	public String getProductName()
	{
		return _productName;
	}

	public String getEditionShortName()
	{
		return _editionShortName;
	}

	public boolean isRequiresConcurrentKey()
	{
		return _requiresConcurrentKey;
	}

	public boolean equals(Object other)
	{
		final boolean result;
		if (this == other)
		{
			result = true;
		}
		else if (!(other instanceof TagUpdateRequirements))
		{
			result = false;
		}
		else
		{
			final TagUpdateRequirements otherUpdateRequirements;
			otherUpdateRequirements = (TagUpdateRequirements) other;
			// Names compare case-sensitively. Two tags are equal only when product, edition and
			// the concurrent-key flag all match.
			if (!_productName.equals(otherUpdateRequirements._productName))
			{
				result = false;
			}
			else if (!_editionShortName.equals(otherUpdateRequirements._editionShortName))
			{
				result = false;
			}
			else if (_requiresConcurrentKey == otherUpdateRequirements._requiresConcurrentKey)
			{
				result = true;
			}
			else
			{
				result = false;
			}
		}
		return result;
	}

	public int hashCode()
	{
		int result;
		result = getType().hashCode();
		// Each field folds in with the multiplier 29. For example, the flag adds 1 when a
		// concurrent key is required and 0 otherwise.
		result = 29 * result + _productName.hashCode();
		result = 29 * result + _editionShortName.hashCode();
		result = 29 * result + (_requiresConcurrentKey ? 1 : 0);
		return result;
	}

	public static class Create extends LicenseTag.Create
	{
		public LicenseTag create(long flags, BinaryBuffer bytes)
		{
			final LicenseTag result;
			final BinaryBuffer.Iterator iterator;
			final String productName;
			final String editionShortName;
			boolean requiresConcurrentKey;
			
			iterator = bytes.getIterator(512);
			// The strings must be read in the order addData writes them.
			productName = iterator.getString();
			editionShortName = iterator.getString();
			// tags without the stored flag default to requiring a concurrent key
			requiresConcurrentKey = true;
			// The data may end after the edition name, so hasNext decides whether a stored flag
			// overrides the default.
			if(iterator.hasNext())
			{
				requiresConcurrentKey = iterator.getBoolean();
			}
			result = new TagUpdateRequirements(flags, productName, 
				editionShortName, requiresConcurrentKey);
			return result;
		}
	}

	public String toString()
	{
		final StringBuilder result;
		result = new StringBuilder();
		result.append("Tag: ");
		// Class.toString puts "class " before the name, so this line reads differently from the
		// other tags.
		result.append(getClass().toString());
		result.append("\n");
		result.append("Required Product: ");
		result.append(_productName);
		result.append("\n");
		result.append("Required Edition: ");
		result.append(_editionShortName);
		result.append("\nIs update and requires concurrent key: ");
		result.append(_requiresConcurrentKey);
		
		return result.toString();
	}

	protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent)
	{
		// Renders the product, edition and flag as an HTML definition list, with each line
		// prefixed by the given indent.
		resultBuffer.append("\n");
		resultBuffer.append(indent);
		resultBuffer.append("<dl>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>Required Product:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(_productName);
		resultBuffer.append("</dd>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>Required Edition:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(_editionShortName);
		resultBuffer.append("</dd>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>Requires concurrent key for upgrade:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(_requiresConcurrentKey);
		resultBuffer.append("</dd>\n");
		resultBuffer.append(indent);
		resultBuffer.append("</dl>\n");
	}	
}
