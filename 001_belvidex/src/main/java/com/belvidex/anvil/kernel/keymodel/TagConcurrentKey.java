/*
 * Carries an encrypted floating key as raw bytes. addData writes those bytes as one byte array
 * into a BinaryBuffer, and the nested Create reads one byte array back through an iterator, so the
 * two must keep the same single-array payload. For display, toString and the HTML filler
 * Base64-encode the bytes and ask the shared LicenseCipherClient to decrypt them into a
 * LicenseKey. toString prints that key, while the HTML filler renders it or a placeholder when
 * nothing was decrypted.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.poseidon.util.Base64Codec;

import java.util.Arrays;

/**
 * Keeps the encrypted form of a floating key.
 */
public class TagConcurrentKey extends LicenseTag {

	/**
	 * The constructor stores the caller's array and the getter hands it back without copying, so
	 * changes on either side show in this tag.
	 */
	private byte[] _encryptedFloatingClientKey;
	
	public TagConcurrentKey(byte[] encryptedFloatingKey) {
		this(0, encryptedFloatingKey);
	}

	public TagConcurrentKey(long flags, byte[] encryptedFloatingKey) {
		super(LicenseTagType.CONCURRENT_KEY, flags);
		_encryptedFloatingClientKey = encryptedFloatingKey;
	}

	@Override
	public void addData(BinaryBuffer bytes) {
		bytes.addByteArray(_encryptedFloatingClientKey);
	}
	
	public byte[] getEncryptedFloatingKey() {
		return _encryptedFloatingClientKey;
	}

	public static class Create extends LicenseTag.Create {
		@Override
		public LicenseTag create(long flags, BinaryBuffer bytes) {
			// The iterator argument is passed as it stands; the payload comes back as the single
			// byte array that addData wrote.
			final BinaryBuffer.Iterator iterator = bytes.getIterator(2048);
			final byte[] value = iterator.getByteArray();
			return new TagConcurrentKey(flags, value);
		}
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof TagConcurrentKey)) return false;

		final TagConcurrentKey tagFloatingKey = (TagConcurrentKey) o;

		// Arrays.equals compares contents, so two tags holding distinct arrays with the same bytes
		// are equal, and two null arrays are equal too.
		if (!Arrays.equals(_encryptedFloatingClientKey, tagFloatingKey._encryptedFloatingClientKey)) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// constant, so comparisons between floating keys fall back to equals
		return 0;
	}

	@Override
	public String toString() {
		LicenseKey floatingKey = null;
		try {
			// On LicenseException the stack trace is printed and floatingKey stays null, so the
			// text ends with "null".
			floatingKey = LicenseCipherClient.getInstance().decryptKeyFromServer(Base64Codec.encode(_encryptedFloatingClientKey));
		} catch (LicenseException e) {
			e.printStackTrace();
		}
        return new StringBuilder().append("Tag: ").append(getClass().getName()).append("\n")
        		.append("Floating Key;\n").append(floatingKey)
        		.toString();
	}
	
	@Override
	protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
		LicenseKey floatingKey = null;
		try {
			final LicenseCipherClient licenseCipherClient = LicenseCipherClient.getInstance();
			final String asciiKey = Base64Codec.encode(_encryptedFloatingClientKey);
			floatingKey = licenseCipherClient.decryptKeyFromServer(asciiKey);
		} catch (LicenseException e) {
			e.printStackTrace();
		}
		// Covers both a failed decryption and one that returned null.
		if (floatingKey == null) {
			resultBuffer.append("<em>none</em>");
		} else {
			// The newline makes the nested key's markup start on its own line; the key then
			// renders itself at the same indent.
			resultBuffer.append("\n");
			floatingKey.fillHtml(resultBuffer, indent);
		}
	}

}
