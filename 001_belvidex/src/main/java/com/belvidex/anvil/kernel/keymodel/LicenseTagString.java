/*
 * Base for tags whose value is one string: addData writes it as a string into a BinaryBuffer, the
 * nested Create reads a string back and delegates to a subclass's create(flags, String), and
 * equality and hashing combine the tag type with the text.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;

public abstract class LicenseTagString extends LicenseTag {
    protected final String _value;

    public LicenseTagString(LicenseTagType type, long flags, String value) {
        super(type, flags);
        // No null check here, but equals and hashCode call methods on _value, so a null value
        // makes them throw NullPointerException.
        _value = value;
    }

    public void addData(BinaryBuffer bytes) {
        bytes.addString(_value);
    }

    public String getValue() {
        return _value;
    }

    protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
        resultBuffer.append(getValue());
    }

    /**
     * Flags are not part of equality; only type and text are compared.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!( other instanceof LicenseTagString )) return false;

        final LicenseTagString licenseTagString = (LicenseTagString) other;

        if (!getType().equals(licenseTagString.getType())) return false;
        if (!_value.equals(licenseTagString._value)) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = getType().hashCode();
        // For type mark 1 and value "a" (string hash 97) the result is 29 * 1 + 97 = 126.
        result = 29 * result + _value.hashCode();
        return result;
    }

    public static abstract class Create extends LicenseTag.Create {
        public Create() {
        }

        /**
         * The flags from the caller go straight into the subclass's create without being read from
         * the buffer.
         */
        public LicenseTag create(long flags, BinaryBuffer bytes) {
            BinaryBuffer.Iterator iterator = bytes.getIterator(512);
            String value = iterator.getString();
            return create(flags, value);
        }

        protected abstract LicenseTag create(long flags, String value);

    }
}
