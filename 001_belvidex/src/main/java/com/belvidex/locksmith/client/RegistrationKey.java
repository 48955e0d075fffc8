/*
 * Registration key that ties a product to one user and machine. It is either built from an interim
 * key, capturing the current user name, email, host, address, OS and time, or parsed from tokens.
 * It narrows the user check to exact name and email, and the machine check to a host prefix and OS
 * name. Date and application checks keep the inherited defaults.
 */
package com.belvidex.locksmith.client;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.poseidon.common.util.CommonUtils;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Date;
import java.util.StringTokenizer;

public class RegistrationKey extends LicenseCode {

    /**
     * These fields have no initializers, so values set by setTokenString during the super
     * constructor survive.
     */
    String _customerId;

    String _ipAddress;
    String _hostName;

    String _userName;
    String _userEmail;

    Date   _creationDate;

    String _osName;
    String _osVersion;

    /**
     * @param key
     */
    public RegistrationKey(final InterimKey key) {
        // The product name comes from the interim key.
        super(KEY_TYPE_REGISTRATION, LICENSE_TYPE_REGISTRATION, key.getProductName());

        final Customer user = LicenseKeys.getApplicationUser();
        _userName   = user.getFullName ();
        _userEmail  = user.getEmail ();

        _osName     = System.getProperty("os.name").toUpperCase();
        _osVersion  = System.getProperty("os.version");

        _hostName = "";

        try {
            _hostName      = CommonUtils.removeDots (InetAddress.getLocalHost().getHostName());
            _ipAddress     = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            // An unresolvable host aborts construction instead of storing an empty host.
            throw new IllegalStateException("Cannot resolve local hostname.");
        }

        // Checked after the host lookup; an empty name or email rejects the key.
        if (_userName.length() <= 0 || _userEmail.length() <= 0) {
            throw new IllegalStateException("User name or email could not be retrieved");
        }

        _customerId = key.getCustomerId();

        _creationDate  = new Date();
    }

    /**
     * @inheritDoc
     */
    public String getName () {
        return LICENSE_TYPE_REGISTRATION;
    }

    /**
     * The license type token must be the registration value, or parsing fails and newLicenseKey
     * returns null.
     */
    public RegistrationKey(final StringTokenizer keyTokens) {
        super(KEY_TYPE_REGISTRATION, keyTokens);
        
        if (!LICENSE_TYPE_REGISTRATION.equals(getLicenseType())) {
            throw new IllegalArgumentException();
        }
    }
    
    /**
     * OS name and version are joined by "**" and split on "*" when read back; the creation date is
     * stored as a day count.
     */
    protected String getTokenString() {
        return _customerId + "##" + _ipAddress + "##" + _hostName +
                "##" + _userName + "##" + _userEmail + "##" +
                getDaysFromDate(_creationDate) + "##" + _osName + "**" + _osVersion;
    }

    protected void setTokenString(final StringTokenizer tokens) {
        _customerId        = tokens.nextToken();
        _ipAddress         = tokens.nextToken();
        _hostName          = tokens.nextToken();

        _userName          = tokens.nextToken();
        _userEmail         = tokens.nextToken();

        _creationDate     = getDateFromDays(Long.parseLong(tokens.nextToken()));

        final String osText = tokens.nextToken();
        final StringTokenizer osTokens = new StringTokenizer(osText, "*");

        _osName        = osTokens.nextToken().toUpperCase();
        // The version is uppercased when parsed but not when captured, so a re-parsed key's text
        // can differ in case from the key it came from.
        _osVersion     = osTokens.nextToken().toUpperCase();

    }

    public boolean isValidForUser(final String userName, final String userEmail) {
        final boolean result = (userName != null && userName.length() != 0) &&
                (userEmail != null && userEmail.length() != 0) &&
                userName.equals(_userName) &&
                userEmail.equals(_userEmail);

        return result;
    }

    public boolean isValidForMachine(final String hostName, final String ipAddress,
            final String osName, final String osVersion) {

        // Host names match when either is a prefix of the other, e.g. stored "dev" and current
        // "devbox". An empty current host, which happens when resolution fails, matches any stored
        // host. The address and OS version are not compared.
        final boolean validHost = _hostName.startsWith(hostName) || hostName.startsWith(_hostName);

        return validHost && _osName.equals(osName);
    }

    /**
     * @inheritDoc
     */
    public String getDefaultFileName () {
        return LICENSE_TYPE_REGISTRATION + getProductName() + ".key";
    }

}
