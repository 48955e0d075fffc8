package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseFormatOutdatedException;

/**
 * This class represents a tag that is unknown to this version of the LM but that may
 * have been from the version this customer used when the key was issued.
 * The only tag information we have is the mark number.
 */
public class TagUnknown extends LicenseTag
{
	private final byte[] _data;

	public TagUnknown(LicenseTagType tagType, long flags, byte[] data)
			throws LicenseException
	{
		super(tagType, flags);
		_data = data;
		// Throws LicenseFormatOutdatedException when isValidIfUnknown() is false, so such a tag is
		// never built.
		if(!isValidIfUnknown())
		{
			throw new LicenseFormatOutdatedException();
		}
	}

	public void addData(BinaryBuffer bytes)
	{
		// Writes back exactly the bytes read from the key, so an unrecognised tag survives being
		// saved again.
		bytes.addBytes(_data);
	}

	public byte[] getBytes()
	{
		return _data;
	}

	protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent)
	{
		resultBuffer.append(_data);
	}

	public static class Create extends LicenseTag.Create
	{
		private final int _mark;

		public Create(int mark)
		{
			// The mark is resolved through LicenseTagType.get only when create is called.
			_mark = mark;
		}

		public LicenseTag create(long flags, BinaryBuffer bytes)
				throws LicenseException
		{
			final byte[] data;
			final TagUnknown tag;
			final LicenseTag result;

			data = bytes.getBytes();
			tag = new TagUnknown(LicenseTagType.get(_mark), flags, data);
			result = tag;
			return result;
		}
	}
}
