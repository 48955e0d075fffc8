package com.belvidex.locksmith.client;

import java.util.Date;
import java.util.StringTokenizer;

/**
 * The key of a bought license: an interim key together with the registration key that binds it
 * to one user and machine. Period, product line and release come from the interim key, user and
 * machine from the registration key.
 */
public class FinalKey extends LicenseCode {

    /**
     * No initializers on purpose. setTokenString assigns these fields during the superclass
     * constructor, and initializers would reset them.
     */
    private InterimKey _interimKey;
    private RegistrationKey _registrationKey;

    public FinalKey(final StringTokenizer keyTokens) {
        super(KEY_TYPE_FINAL, keyTokens);
    }

    /**
     * Layout is the interim key, "##", the registration key.
     */
    protected String getTokenString() {
        return _interimKey.getKeyValue() + "##" + _registrationKey.getKeyValue();
    }

    protected void setTokenString(final StringTokenizer tokens) {
        final LicenseCode interimKey = newLicenseKey(tokens);
        final LicenseCode registrationKey = newLicenseKey(tokens);
        if (!(interimKey instanceof InterimKey) || !(registrationKey instanceof RegistrationKey)) {
            throw new IllegalArgumentException();
        }
        _interimKey = (InterimKey) interimKey;
        _registrationKey = (RegistrationKey) registrationKey;
    }

    public boolean isValidForDate(final Date date) {
        return _interimKey.isValidForDate(date);
    }

    public boolean isValidForUser(final String userName, final String userEmail) {
        return _registrationKey.isValidForUser(userName, userEmail);
    }

    public boolean isValidForMachine(final String hostName, final String ipAddress,
            final String osName, final String osVersion) {
        return _registrationKey.isValidForMachine(hostName, ipAddress, osName, osVersion);
    }

    public String getProductRelease() {
        return _interimKey.getProductRelease();
    }

    public String getProductLine() {
        return _interimKey.getProductLine();
    }

    public Date getExpirationDate() {
        return _interimKey.getExpirationDate();
    }

    public InterimKey getInterimKey() {
        return _interimKey;
    }

    public String getName() {
        return "Final";
    }

    public String getDefaultFileName() {
        return "Final" + getProductName() + ".key";
    }
}
