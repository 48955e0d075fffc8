/*
 * Base for tags whose value is a single long. It writes the value to a BinaryBuffer as one number,
 * shows it as plain decimal in HTML, and the nested Create reads one number back before delegating
 * to a subclass's create(flags, long).
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;

public abstract class LicenseTagNumber extends LicenseTag {
    protected long _value;

    public LicenseTagNumber(LicenseTagType type, long flags, long value) {
        super(type, flags);
        _value = value;
    }

    public void addData(BinaryBuffer bytes) {
        bytes.addNumber(_value);
    }

    public long getValue() {
        return _value;
    }

    protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
        resultBuffer.append(getValue());
    }

    /**
     * Two number tags are equal when both type and value match; flags are not compared.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!( other instanceof LicenseTagNumber )) return false;

        final LicenseTagNumber licenseTagNumber = (LicenseTagNumber) other;

        if (_value != licenseTagNumber._value) return false;
        if (!getType().equals(licenseTagNumber.getType())) return false;

        return true;
    }

    public int hashCode() {
        int result;
        result = getType().hashCode();
        // Folds the long into an int by XORing its halves. For APPLICATION_MAJOR_RELEASE (type
        // hash 3, since LicenseTagType hashes to its mark) and value 5 the result is 29 * 3 + 5 =
        // 92.
        result = 29 * result + (int) ( _value ^ ( _value >>> 32 ) );
        return result;
    }

    public static abstract class Create extends LicenseTag.Create {
        public Create() {
        }

        /**
         * The factory decodes only the number and passes the flags through unchanged to the
         * subclass.
         */
        public LicenseTag create(long flags, BinaryBuffer bytes) {
            BinaryBuffer.Iterator iterator = bytes.getIterator(10);
            long value = iterator.getNumber();
            return create(flags, value);
        }

        protected abstract LicenseTag create(long flags, long value);

    }
}
