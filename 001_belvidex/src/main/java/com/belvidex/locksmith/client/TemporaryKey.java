/*
 * Base for keys with a date window. It parses nine fields after the license type and product name,
 * requires the product license type to be the major-release value, and accepts only dates between
 * creation and expiration.
 */
package com.belvidex.locksmith.client;

import java.util.Date;
import java.util.StringTokenizer;

public abstract class TemporaryKey extends LicenseCode {

    /**
     * Set only by setTokenString while the super constructor runs; they have no initializers, so
     * the parsed values are kept.
     */
    private boolean _isPaid;

    private String _email;
    private String _resellerId;

    private String _productLicenseType;
    private String _customerId;

    private Date  _creationDate;
    private Date _expirationDate;

    private String _productLine;
    private String _productRelease;
    

    public String getProductRelease() {
        return _productRelease;
    }

    public String getProductLine() {
        return _productLine;
    }
    
    public Date getCreationDate() {
        return _creationDate;
    }

    public Date getExpirationDate() {
        return _expirationDate;
    }

    protected TemporaryKey(final String keyType, final StringTokenizer keyTokens) {
        super(keyType, keyTokens);

        // _productLicenseType is already filled here because the super constructor called
        // setTokenString.
        if (!_productLicenseType.equals(LICENSE_TYPE_MAJOR_RELEASE)) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * Field order must match setTokenString; dates are stored as day counts.
     */
    protected String getTokenString() {
        return (_isPaid ? "Y" : "N") + "##" + _email + "##" + _resellerId +
                "##" + _productLicenseType + "##" + _customerId + "##" +
                getDaysFromDate(_creationDate) + "##" + getDaysFromDate(_expirationDate) +
                "##" + _productLine + "##" + _productRelease;
    }

    protected void setTokenString(final StringTokenizer tokens) {
        _isPaid          = "Y".equals(tokens.nextToken());
        _email           = tokens.nextToken();
        _resellerId      = tokens.nextToken();
        _productLicenseType     = tokens.nextToken();
        _customerId      = tokens.nextToken();

        _creationDate      = getDateFromDays(Long.parseLong(tokens.nextToken()));
        _expirationDate    = getDateFromDays(Long.parseLong(tokens.nextToken()));
        _productLine        = tokens.nextToken();
        _productRelease     = tokens.nextToken();
    }

    /**
     * Only checks that the date lies between the creation date and the
     * expiration date; a day value of 0 on either side means no limit.
     */
    public boolean isValidForDate(final Date date) {
        final long day = getDaysFromDate(date);

        final long minDay = getDaysFromDate(_creationDate);
        final long maxDay = getDaysFromDate(_expirationDate);

        // minDay < day + 1 means day >= minDay, and maxDay > day - 1 means day <= maxDay. Example:
        // creation day 100 and expiration day 130 accept days 100 through 130 and reject 99 and
        // 131.
        final boolean result = (minDay == 0 || minDay < day + 1) && (maxDay == 0 || maxDay > day - 1);

        return result;
    }

    /**
     * RegistrationKey copies this when deriving from an interim key.
     */
    public String getCustomerId() {
        return _customerId;
    }
}
