/*
 * Holds four numeric fields for one lease, a start time, an end time, a client hash code and a
 * lease id, instead of a single value. addData writes them into a BinaryBuffer in that fixed order
 * and the nested Create reads them back in the same order, so the two must change together.
 * toString and fillHtmlWithValue show the same four fields, listing the lease id before the hash.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;

public class TagAdditionalConcurrentLicenseInformation extends LicenseTag {
    long _startTimeMilliseconds;
    long _endTimeMilliseconds;
    int _clientLicenseInformationHashCode;
    final long _leaseLicenseId;

    public TagAdditionalConcurrentLicenseInformation(long startTimeMilliseconds, long endTimeMilliseconds, int clientLicenseInformationHashCode, long leaseLicenseId) {
        // Flags are always 0 for this tag; the flags handed to Create.create are not used.
        super(LicenseTagType.CONCURRENT_ADDITIONAL_LICENSE_INFORMATION, 0L);
        _startTimeMilliseconds = startTimeMilliseconds;
        _endTimeMilliseconds = endTimeMilliseconds;
        _clientLicenseInformationHashCode = clientLicenseInformationHashCode;
        _leaseLicenseId = leaseLicenseId;
    }

    /**
     * Stands in -1 for the client hash when none is supplied.
     */
    public TagAdditionalConcurrentLicenseInformation(long startTimeMilliseconds, long endTimeMilliseconds, long leaseLicenseId) {
        this(startTimeMilliseconds, endTimeMilliseconds, -1, leaseLicenseId);
    }

    public long getStartTimeMilliseconds() {
        return _startTimeMilliseconds;
    }

    public long getEndTimeMilliseconds() {
        return _endTimeMilliseconds;
    }

    public int getClientLicenseInformationHashCode() {
        return _clientLicenseInformationHashCode;
    }

    public long getLeaseLicenseId() {
        return _leaseLicenseId;
    }

    /**
     * The int hash is widened to long for addNumber, which is why Create narrows it again when
     * reading.
     */
    public void addData(BinaryBuffer bytes) {
        bytes.addNumber(_startTimeMilliseconds);
        bytes.addNumber(_endTimeMilliseconds);
        bytes.addNumber(_clientLicenseInformationHashCode);
        bytes.addNumber(_leaseLicenseId);
    }

    public static class Create extends LicenseTag.Create {
        public Create() {
        }

        /**
         * Reads start, end, hash and lease id in exactly the order addData wrote them; swapping
         * either side's order would silently shuffle the fields.
         */
        public LicenseTag create(long flags, BinaryBuffer bytes) {
            BinaryBuffer.Iterator iterator = bytes.getIterator(1024);
            long startTime = iterator.getNumber();
            long endTime = iterator.getNumber();
            // The cast keeps the low 32 bits, so a hash written as -1 comes back as -1.
            int hashCode = (int) iterator.getNumber();
            long leaseLicenseId = iterator.getNumber();
            LicenseTag tag = new TagAdditionalConcurrentLicenseInformation(startTime, endTime, hashCode, leaseLicenseId);
            return tag;
        }
    }

    public String toString() {
        final StringBuffer toStringBuffer = new StringBuffer();
        toStringBuffer.append("Tag: " + getClass().getName());
        toStringBuffer.append("\n\tstartTime: " + _startTimeMilliseconds);
        toStringBuffer.append("\n\tendTime: " + _endTimeMilliseconds);
        toStringBuffer.append("\n\tleaseLicenseId: " + _leaseLicenseId);
        toStringBuffer.append("\n\tclientLicenseIformationHash: " + _clientLicenseInformationHashCode);
        return toStringBuffer.toString();
    }

    /**
     * Emits a dl block with one dt/dd pair per field, each line prefixed by indent, in the same
     * order as toString.
     */
    protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
        resultBuffer.append("\n");

        resultBuffer.append(indent);
        resultBuffer.append("<dl>\n");

        resultBuffer.append(indent);
        resultBuffer.append("\t<dt>startTime:</dt>\n");
        resultBuffer.append(indent);
        resultBuffer.append("\t<dd>");
        resultBuffer.append(_startTimeMilliseconds);
        resultBuffer.append("</dd>\n");

        resultBuffer.append(indent);
        resultBuffer.append("\t<dt>endTime:</dt>\n");
        resultBuffer.append(indent);
        resultBuffer.append("\t<dd>");
        resultBuffer.append(_endTimeMilliseconds);
        resultBuffer.append("</dd>\n");

        resultBuffer.append(indent);
        resultBuffer.append("\t<dt>leaseLicenseId:</dt>\n");
        resultBuffer.append(indent);
        resultBuffer.append("\t<dd>");
        resultBuffer.append(_leaseLicenseId);
        resultBuffer.append("</dd>\n");

        resultBuffer.append(indent);
        resultBuffer.append("\t<dt>clientLicenseIformationHash:</dt>\n");
        resultBuffer.append(indent);
        resultBuffer.append("\t<dd>");
        resultBuffer.append(_clientLicenseInformationHashCode);
        resultBuffer.append("</dd>\n");

        resultBuffer.append(indent);
        resultBuffer.append("</dl>\n");
    }
}
