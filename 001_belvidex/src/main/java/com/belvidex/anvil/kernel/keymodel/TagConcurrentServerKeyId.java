package com.belvidex.anvil.kernel.keymodel;

/**
 * Wraps the id of a LicenseKey for a key server used for floating licenses
 *
 */
public class TagConcurrentServerKeyId extends LicenseTagNumber {

	/**
	 * The id is kept as a plain number; this class does not check that a key with this id exists.
	 */
	public TagConcurrentServerKeyId(long flags, long floatingServerKeyId) {
		super(LicenseTagType.CONCURRENT_SERVER_KEY_ID, flags, floatingServerKeyId);
	}

	public TagConcurrentServerKeyId(long floatingServerKeyId) {
		this(0, floatingServerKeyId);
	}

	/**
	 *
	 * @return the id of a LicenseKey for a key server used for floating licenses.
	 */
	public long getConcurrentServerKeyId() {
		return getValue();
	}

	@Override
	public String toString() {
        return new StringBuilder().append("Tag: ").append(getClass().getName()).append("\n")
        		.append("Value: ").append(getValue())
        		.toString();
	}

	/**
	 * Rebuilds the tag from decoded data; the flags and the id are passed on exactly as read.
	 */
	public static class Create extends LicenseTagNumber.Create {

		@Override
		protected LicenseTag create(long flags, long floatingServerKeyId) {
			final LicenseTag tag = new TagConcurrentServerKeyId(flags, floatingServerKeyId);
			return tag;
		}

	}

}
