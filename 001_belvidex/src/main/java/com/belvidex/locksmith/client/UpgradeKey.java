/*
 * Wraps a license code whose type must be "Upgrade" and which carries two embedded interim keys
 * plus a verified flag. setTokenString reads them from tokens as new key, Y/N flag, old key, and
 * getTokenString writes them back in that same order joined by "##". Expiry, validity and product
 * queries are answered by the new interim key; the old key is only kept and reported.
 */
package com.belvidex.locksmith.client;

import java.util.Date;
import java.util.StringTokenizer;

public class UpgradeKey extends LicenseCode {
  private InterimKey _newInterimKey;
  private InterimKey _oldInterimKey;
  private boolean _verified;

  /**
   * After the superclass constructor has processed the tokens, any code whose license type is not
   * exactly "Upgrade" is rejected with IllegalArgumentException.
   */
  public UpgradeKey(StringTokenizer keyTokens) {
    super("UpgradeKey", keyTokens);

    String licenseType = getLicenseType();
    if (!"Upgrade".equals(licenseType)) {
      throw new IllegalArgumentException();
    }
  }

  public String getName() {
    return "Upgrade";
  }


  public InterimKey getOldInterimKey() {
    return _oldInterimKey;
  }

  public InterimKey getNewInterimKey() {
    return _newInterimKey;
  }

  /**
   * Needs both keys to be set, so it only works on an object whose tokens were read successfully.
   */
  protected String getTokenString() {
    return _newInterimKey.getKeyValue() + "##" + (_verified ? "Y" : "N") + "##" + _oldInterimKey.getKeyValue();
  }

  /**
   * Any flag token other than "Y" counts as unverified. If either embedded code is not an
   * InterimKey, IllegalArgumentException is thrown and neither key field is assigned.
   */
  protected void setTokenString(StringTokenizer tokens) {
    LicenseCode newInterimKey = newLicenseKey(tokens);
    _verified = "Y".equals(tokens.nextToken());
    LicenseCode oldInterimKey = newLicenseKey(tokens);
    if ((newInterimKey instanceof InterimKey) && (oldInterimKey instanceof InterimKey)) {
      _newInterimKey = (InterimKey) newInterimKey;
      _oldInterimKey = (InterimKey) oldInterimKey;
    } else {
      throw new IllegalArgumentException();
    }
  }

  /**
   * Validity follows only the new interim key, not the old one.
   */
  public boolean isValidForDate(Date date) {
    return _newInterimKey.isValidForDate(date);
  }

  public String getProductRelease() {
    return _newInterimKey.getProductRelease();
  }

  public String getProductLine() {
    return _newInterimKey.getProductLine();
  }

  public Date getExpirationDate() {
    return _newInterimKey.getExpirationDate();
  }

  public InterimKey getInterimKey() {
    return _newInterimKey;
  }

  public String getDefaultFileName() {
    return "Upgrade" + getProductName() + ".key";
  }

  public void setVerified(boolean verified) {
    _verified = verified;
  }

  /**
   *
   * @return Returns the verified.
   */
  public boolean isVerified() {
    return _verified;
  }
}
