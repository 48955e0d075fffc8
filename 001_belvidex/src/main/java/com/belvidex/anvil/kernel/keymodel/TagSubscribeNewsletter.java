/*
 * License tag that stores two booleans: whether to subscribe to the newsletter and whether it
 * should be HTML. addData packs both into one number as bit flags (bit 0 for subscribe, bit 1 for
 * HTML), and Create.create reads one number back from the buffer and unpacks the same two bits, so
 * both sides must keep the same bit positions. equals and hashCode look only at the two booleans,
 * not at the flags passed to the superclass. toString and fillHtmlWithValue print both values as
 * plain text or as an HTML definition list.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;

/**
 * This class represents the tag that indicates whether to subscribe to
 * the newsletter.
 */
public class TagSubscribeNewsletter extends LicenseTag
{
	final boolean _subscribeNewsletter;
	final boolean _html;

	public TagSubscribeNewsletter(boolean subscribeNewsletter, boolean html)
	{
		this(0, subscribeNewsletter, html);
	}

	public TagSubscribeNewsletter(long flags, boolean subscribeNewsletter,
		boolean html)
	{
		super(LicenseTagType.SUBSCRIBE_NEWSLETTER, flags);
		_subscribeNewsletter = subscribeNewsletter;
		_html = html;
	}

	public boolean getSubscribeNewsletter()
	{
		return _subscribeNewsletter;
	}

	public boolean getHtml()
	{
		return _html;
	}

	// We save two boolean flags in the tag number
	public void addData(BinaryBuffer bytes)
	{
		// Starts with no bits set and ORs in one bit per true value: subscribe and HTML both true
		// give 1 | 2 = 3, HTML alone gives 2, neither gives 0.
		long myFlags = 0;
		if (_subscribeNewsletter)
		{
			myFlags |= 1L;
		}
		if (_html)
		{
			myFlags |= 1L << 1;
		}
		bytes.addNumber(myFlags);
	}

	public boolean equals(Object other)
	{
		final boolean result;
		if (this == other)
		{
			result = true;
		}
		else if (!(other instanceof TagSubscribeNewsletter))
		{
			result = false;
		}
		else
		{
			final TagSubscribeNewsletter otherUpdateRequirements;
			otherUpdateRequirements = (TagSubscribeNewsletter) other;
			if (_subscribeNewsletter != otherUpdateRequirements._subscribeNewsletter)
			{
				result = false;
			}
			else if (_html != otherUpdateRequirements._html)
			{
				result = false;
			}
			else
			{
				result = true;
			}
		}
		return result;
	}

	public int hashCode()
	{
		int result;
		result = _subscribeNewsletter ? 1 : 0;
		// The four boolean combinations hash to distinct values: neither gives 0, HTML only gives
		// 1, subscribe only gives 29 * 1 + 0 = 29, and both give 30.
		result = 29 * result + (_html ? 1 : 0);
		return result;
	}

	public static class Create extends LicenseTag.Create
	{
		public LicenseTag create(long flags, BinaryBuffer bytes)
		{
			final LicenseTag result;
			final BinaryBuffer.Iterator iterator;
			final long myFlags;
			final boolean subscribe;
			final boolean html;

			iterator = bytes.getIterator(512);
			myFlags = iterator.getNumber();

			// Only the two low bits are tested, so any other bits set in the stored number are
			// ignored; for example, a stored 3 decodes to both values true.
			subscribe = (myFlags & 1L) != 0;
			html = (myFlags & (1L << 1)) != 0;

			result = new TagSubscribeNewsletter(flags, subscribe, html);
			return result;
		}
	}

	public String toString()
	{
		final StringBuilder result;
		result = new StringBuilder();
		result.append("Tag: ");
		result.append(getClass().getName());
		result.append("\n");
		result.append("Subscribe: ");
		result.append(_subscribeNewsletter);
		result.append("Html: ");
		result.append(_html);
		return result.toString();
	}

	protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent)
	{
		resultBuffer.append("\n");
		resultBuffer.append(indent);
		resultBuffer.append("<dl>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>Subscribe:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(_subscribeNewsletter);
		resultBuffer.append("</dd>\n");

		resultBuffer.append(indent);
		resultBuffer.append("\t<dt>Html:</dt>\n");
		resultBuffer.append(indent);
		resultBuffer.append("\t<dd>");
		resultBuffer.append(_html);
		resultBuffer.append("</dd>\n");

		resultBuffer.append(indent);
		resultBuffer.append("</dl>\n");
	}

}
