/*
 * Reads, parses, checks and writes encrypted license keys. Bytes from a file or stream are
 * decrypted into text in which "|" separates keys and "#" separates fields. The first field picks
 * one of five subclasses; the shared constructor reads the license type and product name, then
 * hands the remaining tokens to the subclass's setTokenString. getKeyValue rebuilds the text from
 * the same fields plus getTokenString, and that text drives saving, equality and hashing. isValid
 * combines date, machine, user and application checks, each accepting everything here unless a
 * subclass narrows it.
 */
package com.belvidex.locksmith.client;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.common.util.crypt.Crypter;
import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.util.BuildPropertiesBasic;
import com.belvidex.poseidon.util.CollectionFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Collection;
import java.util.Date;
import java.util.Map;
import java.util.StringTokenizer;

public abstract class LicenseCode {
    private static final ILogger LOGGER = LoggerRegistry.getLogger("com.belvidex.locksmith.client.LicenseCode");

    /**
     * Filled on the first call to getLicenseKeyClass and returned as-is on later calls.
     */
    private static Class licenseKeyClass;

    public static Class getLicenseKeyClass () {
        if (licenseKeyClass == null) {
            // The anonymous subclass exists only so that getSuperclass can return this class's
            // Class object; it uses the no-argument constructor, so none of its null stubs run on
            // this path.
            final LicenseCode instance = new LicenseCode() {

                /**
                 * @inheritDoc
                 */
                public String getName () {
                    return null;
                }

                /**
                 * @inheritDoc
                 */
                protected String getTokenString () {
                    return null;
                }

                /**
                 * @inheritDoc
                 */
                protected void setTokenString (final StringTokenizer keyTokens) {

                }

                /**
                 * @inheritDoc
                 */
                public String getDefaultFileName () {
                    return null;
                }
            };
            
            licenseKeyClass = instance.getClass().getSuperclass();
        }

        return licenseKeyClass;
    }
    
    /**
     * Decrypts the file, splits the text on "|" and parses each piece with newLicenseKey(String).
     * A piece that fails to parse yields null, and that null is still added to the result. A
     * missing, oversized or undecryptable file gives an empty array. An exception midway returns
     * the keys collected so far.
     */
    public static LicenseCode[] newLicenseKeys(final File keyFile) {
        final Collection keys = CollectionFactory.createArrayList();

        try {
            // Limit the maximum size of an acceptable key file
            final int MAX_KEY_FILE_LENGTH = 80 * 1024;

            final String decryptedKey =
                    getDecryptedFileContent(keyFile, MAX_KEY_FILE_LENGTH);

            if (decryptedKey != null) {
                final StringTokenizer tokens = new StringTokenizer(decryptedKey, "|");

                while (tokens.hasMoreTokens()) {
                    final String keyValue = tokens.nextToken();

                    final LicenseCode licenseKey = newLicenseKey(keyValue);
                    keys.add(licenseKey);
                }
            }
        } catch (Exception e) {
            LOGGER.warn("[LicenseCode] ", e);
        }

        return (LicenseCode[]) ((LicenseCode[]) keys.toArray(new LicenseCode[keys.size()]));
    }

    /**
     * Returns null when the file is missing, not a regular file, over 10 * 1024 = 10240 bytes,
     * undecryptable or unparsable. The helpers catch their own exceptions, so the catch here only
     * sees runtime failures from parsing.
     */
    public static LicenseCode newLicenseKey(final File keyFile) {
        try {
            // Limit the maximum size of an acceptable key file
            final int MAX_KEY_FILE_LENGTH = 10 * 1024;

            final String decryptedKey =
                    getDecryptedFileContent(keyFile, MAX_KEY_FILE_LENGTH);

            LicenseCode licenseKey = null;
            if (decryptedKey != null) {
                licenseKey = newLicenseKey(decryptedKey);
            }
            
            return licenseKey;
        } catch (RuntimeException e) {            
            LOGGER.warn("[LicenseCode] ", e);
            return null;
        }
    }

    /**
     * Same as the file variant, but reads from the caller's stream, which is closed by
     * getDecryptedStreamContent through its buffered wrapper.
     */
    public static LicenseCode newLicenseKey(final InputStream keyStream) {
        try {
            // Limit the maximum size of an acceptable key file
            final int MAX_KEY_FILE_LENGTH = 10 * 1024;

            final String decryptedKey =
                    getDecryptedStreamContent(keyStream, MAX_KEY_FILE_LENGTH);

            LicenseCode licenseKey = null;
            if (decryptedKey != null) {
                licenseKey = newLicenseKey(decryptedKey);
            }
            return licenseKey;
        } catch (RuntimeException e) {
            LOGGER.warn("[LicenseCode] ", e);
            return null;
        }
    }

    /**
     * Splitting on "#" makes each "##" separator from getKeyValue act as one break, because
     * StringTokenizer skips empty tokens. After the subclass constructor consumes its fields, any
     * leftover token rejects the whole key. A key with too few tokens fails inside the constructor
     * and also returns null.
     */
    public static LicenseCode newLicenseKey(String keyValue) {
        try {
            StringTokenizer tokens = new StringTokenizer(keyValue, "#");
            LicenseCode key = newLicenseKey(tokens);
            if (tokens.hasMoreTokens()) {
                LOGGER.warn(
                        "[LicenseCode] Found additional tokens. Key is invalid.");
                return null;
            }
            return key;
        } catch (Exception e) {
            LOGGER.warn("[LicenseCode] ", e);
            return null;
        }
    }

    /**
     * The first token selects the subclass. An unknown type returns null. A missing token or a
     * subclass's IllegalArgumentException is caught, logged at debug level, and also returns null.
     */
    public static LicenseCode newLicenseKey(StringTokenizer keyTokens) {
        try {
            String keyType = keyTokens.nextToken();
            
            if (KEY_TYPE_EVALUATION.equals(keyType)) {
                return new EvaluationKey(keyTokens);
            }

            if (KEY_TYPE_INTERIM.equals(keyType)) {
                return new InterimKey(keyTokens);
            }

            if (KEY_TYPE_FINAL.equals(keyType)) {
                return new FinalKey(keyTokens);
            }

            if (KEY_TYPE_REGISTRATION.equals(keyType)) {
                return new RegistrationKey(keyTokens);
            }
            
            if (KEY_TYPE_UPGRADE.equals(keyType)) {
                return new UpgradeKey(keyTokens);
            }
            LOGGER.debug("[LicenseCode] Unknown key type: " + keyType); 
            return null;
        } catch (Exception e) {
            LOGGER.debug("[LicenseCode] ", e);
            return null;
        }
    }

    /**
     * Joins each key's value with "|", the separator newLicenseKeys splits on, and encrypts the
     * whole text once. An empty array encrypts an empty string. A null element throws before
     * anything is written.
     */
    public static void saveLicenseKeys(final File keyFile, final LicenseCode[] keys)
    throws IOException {
        final StringBuffer plainText = new StringBuffer();
        for (int keyIndex = 0; keyIndex < keys.length; keyIndex++) {
            LicenseCode key = keys[keyIndex];

            if (keyIndex > 0) {
                plainText.append("|");
            }

            plainText.append(key.getKeyValue());
        }

        final byte[] encrypted = Crypter.get().encrypt(new String(plainText));

        final FileOutputStream stream = new FileOutputStream(keyFile);
        final BufferedOutputStream bufferedStream =
                new BufferedOutputStream(stream);
        bufferedStream.write(encrypted);
        bufferedStream.close();
        stream.close();
    }

    /**
     * Writes one key's encrypted value; newLicenseKey(File) reads it back, and newLicenseKeys
     * reads it as a one-key list.
     */
    public void save(final File keyFile)
    throws IOException {
        final String plainText = getKeyValue();

        final byte[] encrypted = Crypter.get().encrypt(plainText);

        final FileOutputStream stream = new FileOutputStream(keyFile);
        final BufferedOutputStream bufferedStream =
                new BufferedOutputStream(stream);
        bufferedStream.write(encrypted);
        bufferedStream.close();
        stream.close();
    }

    /**
     * Equality uses only the key text, so keys built by different routes are equal when they
     * serialize to the same string.
     */
    public boolean equals(Object other) {
        if (!(other instanceof LicenseCode)) {
            return false;
        }

        LicenseCode otherLicenseKey = (LicenseCode) other;

        return getKeyValue().equals(otherLicenseKey.getKeyValue());
    }

    /**
     * Hashes the same text equals compares, keeping the two consistent.
     */
    public int hashCode() {
        return getKeyValue().hashCode();
    }

    /**
     * Rules in order: a different product name never supersedes; a registration key never
     * supersedes; a valid key beats an invalid one. Otherwise a final key is only replaced by
     * another final key, and an interim key is not replaced by an evaluation key. Example: a valid
     * InterimKey supersedes a valid EvaluationKey, but not the reverse. Each isValid call
     * re-checks the current date, machine, user and application.
     */
    public boolean supercedes(final LicenseCode oldKey) {

        if (!_productName.equals(oldKey.getProductName())) {
            return false;
        }

        if (this instanceof RegistrationKey) {
            return false;
        }

        if (!isValid() && oldKey.isValid()) {
            return false;
        }

        if (isValid() && !oldKey.isValid()) {
            return true;
        }

        if (oldKey instanceof FinalKey && !(this instanceof FinalKey)) {
            return false;
        }

        if (oldKey instanceof InterimKey && this instanceof EvaluationKey) {
            return false;
        }

        return true;
    }

    /**
     * Leaves every field null; only the anonymous instance in getLicenseKeyClass uses it.
     */
    protected LicenseCode () {
    }

    /**
     * Builds a key from explicit values rather than tokens; RegistrationKey uses it when deriving
     * from an interim key.
     */
    protected LicenseCode(final String keyType, final String licenseType,
            final String productName) {
        _keyType     = keyType;
        _licenseType = licenseType;
        _productName = productName;
    }

    /**
     * Token order after the type is license type, then product name, then subclass fields.
     * setTokenString runs before subclass field initializers, so any subclass field given an
     * initializer would be reset after this returns.
     */
    protected LicenseCode(final String keyType, final StringTokenizer keyTokens) {
        _keyType     = keyType;
        _licenseType = keyTokens.nextToken();
        _productName = keyTokens.nextToken();

        setTokenString(keyTokens);
    }

    /**
     * Empty by default; TemporaryKey returns its parsed release.
     */
    public String getProductRelease () {
        return "";
    }

    /**
     * Empty by default, which matches no edition in the compatibility table.
     */
    public String getProductLine () {
        return "";
    }

    public Date getExpirationDate () {
        return null;
    }

    public InterimKey getInterimKey () {
        return null;
    }

    public abstract String getName ();

    protected abstract String getTokenString ();

    protected abstract void setTokenString (StringTokenizer keyTokens);

    public abstract String getDefaultFileName ();
    
    /**
     * The isValidFor* defaults accept any input; subclasses override the checks they enforce.
     */
    public boolean isValidForDate(Date date) {
        return true;
    }

    public boolean isValidForUser(String userName, String userEmail) {
        return true;
    }

    public boolean isValidForMachine(String hostName, String ipAddress, 
            String osName, String osVersion) {
        return true;
    }

    /**
     * Product name must match exactly. A null line or release skips that check. Releases are
     * compared by major number only, so "3.1" and "3" both match major release 3.
     */
    public boolean isValidForProduct (final String productName,
            final String productLine, final String productRelease) {
        return getProductName().equals(productName) && (productLine == null || 
                getProductLine().equals(productLine)) && 
                (productRelease == null || 
                        sameMajorRelease(productRelease)); 
    }

    /**
     * Only the product line is used here; the name and release parameters are ignored. A key whose
     * product name carries the prefix needs an exact line match. Any other key goes through the
     * edition ranking.
     */
    public boolean isValidForApplication (final String productName,
            final String productLine, final String productRelease) {

        if (getProductName().startsWith("Poseidon")) {
            return getProductLine ().equals (productLine);
        } else {
            return isCompatibleProductLine (productLine, getProductLine ());
        }
    }

    public boolean isVerified() {
        return true;
    }

    /**
     * && stops at the first failure, so later checks, including the host lookup and stored-user
     * read, only run when earlier ones pass.
     */
    public boolean isValid() {
        return isValidForCurrentDate()
                && isValidForCurrentMachine()
                && isValidForCurrentUser()
                && isValidForCurrentApplication ();
    }
    
    public boolean isValidForCurrentDate () {
        final Date today = new Date();
        
        return isValidForDate(today);
    }

    public boolean isValidForCurrentUser () {
        final Customer user = LicenseKeys.getApplicationUser();

        final String userName = user.getFullName();
        final String userEmail = user.getEmail();

        return isValidForUser(userName, userEmail);
    }

    /**
     * If the local host cannot be resolved, empty host and address are passed on. The OS name is
     * uppercased to match how keys store it.
     */
    public boolean isValidForCurrentMachine () {
        String hostName = "";
        String ipAddress = "";

        final String osName = System.getProperty("os.name").toUpperCase();
        final String osVersion = System.getProperty("os.version");

        try {
            hostName = CommonUtils.removeDots (InetAddress.getLocalHost().getHostName());
            ipAddress = InetAddress.getLocalHost().getHostAddress();
        } catch (UnknownHostException e) {
            LOGGER.error("[LicenseCode] Cannot resolve local hostname.", e);
        }

        return isValidForMachine(hostName, ipAddress, osName, osVersion);
    }

    /**
     * Builds the product name from the prefix plus the short edition; the release is the major
     * version as text, e.g. 8 becomes "8".
     */
    public boolean isValidForCurrentProduct () {
        final String productLine = BuildPropertiesBasic.getEditionShort();
        final String productRelease = Integer.toString (BuildPropertiesBasic.getMajorVersionNumber());
        final String productName = "Poseidon" + productLine;

        return isValidForProduct (productName, productLine, productRelease);
    }

    /**
     * Same inputs as isValidForCurrentProduct, but this is the variant isValid uses.
     */
    public boolean isValidForCurrentApplication () {
        final String productLine = BuildPropertiesBasic.getEditionShort ();
        final String productRelease = Integer.toString (BuildPropertiesBasic.getMajorVersionNumber ());
        final String productName = "Poseidon" + productLine;

        return isValidForApplication (productName, productLine, productRelease);
    }

    /**
     * Checks if the given product edition is compatible with
     * the specified license product edition.
     *
     * @param productEdition the poseidon edition requesting verification.
     * @param licenseEdition the product edition that the user had purchased.
     *
     * @return boolean true if the product and license editions are compatible.
     */
    public static boolean isCompatibleProductLine (final String productEdition,
            final String licenseEdition) {
        // Example: product edition "PE" (3) against license "SE" (1) gives true; "SE" against "PE"
        // gives false. Any edition missing from the table gives false.
        final Integer productEditionValue =
                (Integer) productLineValue.get (productEdition);

        final Integer licenseEditionValue =
                (Integer) productLineValue.get (licenseEdition);

        return productEditionValue != null && licenseEditionValue != null &&
                productEditionValue.intValue () >= licenseEditionValue.intValue ();
    }

    /**
     * Its initializer comes before the static block in the text, so the map exists before the
     * block fills it.
     */
    private static Map productLineValue = CollectionFactory.createHashMap ();

    static {
        productLineValue.put ("CE", new Integer (0));
        productLineValue.put ("SE", new Integer (1));
        productLineValue.put ("DE", new Integer (2));
        productLineValue.put ("PE", new Integer (3));
        productLineValue.put ("EE", new Integer (4));
    }

    /**
     * Set only by the constructors; they form the first three fields of the key text.
     */
    private String _keyType;
    private String _licenseType;
    private String _productName;
    
    public boolean sameMajorRelease(final String productRelease) {
        return getMajorRelease(getProductRelease())
                == getMajorRelease(productRelease);
    }

    /**
     * "3.2.1" yields "3" and then 3, and "4" yields 4. Text that is not numeric before the first
     * dot throws NumberFormatException.
     */
    public int getMajorRelease(final String productRelease) {
        //Major version number - (e.g "2","3")
        int major;
        int posDot =
                productRelease.indexOf('.');
    
        String majorText;
        if (posDot >= 0) {
            majorText = productRelease.substring(0, posDot);
        } else {
            majorText = productRelease;            
        }
        major = Integer.parseInt(majorText);
        return major;
    }
    
    /**
     * Key type tokens: the first field of a key's text, mapped to subclasses by
     * newLicenseKey(StringTokenizer).
     */
    protected static final String KEY_TYPE_REGISTRATION = "PlatformInfo";
    protected static final String KEY_TYPE_EVALUATION   = "EnablingKey";
    protected static final String KEY_TYPE_INTERIM      = "InterimKey";
    protected static final String KEY_TYPE_UPGRADE      = "UpgradeKey";
    protected static final String KEY_TYPE_FINAL        = "FinalKey";

    /**
     * License type tokens: the second field. RegistrationKey requires the registration value;
     * TemporaryKey checks the major-release value against its own product license type field.
     */
    protected static final String LICENSE_TYPE_EVALUATION     = "Evaluation";
    protected static final String LICENSE_TYPE_INTERIM        = "Interim";
    protected static final String LICENSE_TYPE_UPGRADE    = "Upgrade";
    protected static final String LICENSE_TYPE_REGISTRATION   = "Registration";
    protected static final String LICENSE_TYPE_MAJOR_RELEASE    = "MajorRelease";

    /**
     * No field may contain "#" or "|" or be empty. Otherwise re-parsing would split it differently
     * or drop it, shifting every later field.
     */
    public String getKeyValue() {
        return _keyType + "##" + _licenseType + "##" + _productName + "##" + getTokenString();
    }

    public String getKeyType() {
        return _keyType;
    }

    public String getLicenseType() {
        return _licenseType;
    }

    public String getProductName() {
        return _productName;
    }

    /**
     * Whole days since the epoch in UTC; for example 86400000 ms gives 1. Null gives 0, which
     * TemporaryKey treats as no limit.
     */
    public static long getDaysFromDate(Date date) {
        long days = (date == null ? 0 : (date.getTime() / (1000*60*60*24)));
        return days;
    }

    /**
     * Gives midnight UTC of that day; 0 gives the epoch, which getDaysFromDate maps back to 0.
     */
    public static Date getDateFromDays(long days) {
        long millis = days*(1000*60*60*24);
        Date date = new Date(millis);
        return date;
    }

    /**
     * Returns null for a missing path, a non-regular file or one longer than maxSize. Any read or
     * decrypt failure is logged and yields null.
     */
    private static String getDecryptedFileContent(final File file, final int maxSize) {
        String decrypted = null;

        try {
            if (!file.exists() ||
                    !file.isFile()) {

                return null;
            }

            if (file.length() > maxSize) {
                return null;
            }

            final FileInputStream stream = new FileInputStream(file);
            decrypted = getDecryptedStreamContent(stream, maxSize);
            stream.close();
        } catch (Exception e) {
            LOGGER.warn("[LicenseCode] ", e);
        }

        return decrypted;
    }

    /**
     * A single read of up to maxSize bytes; bytes beyond that are never read. A length of 0 or -1
     * leaves the result null. Closing the buffered wrapper also closes the caller's stream.
     */
    private static String getDecryptedStreamContent(final InputStream stream, final int maxSize) {
        String decrypted = null;

        try {
            final BufferedInputStream bufferedStream =
                    new BufferedInputStream(stream);

            final byte[] encryptedBuffer = new byte[maxSize];

            final int length = bufferedStream.read(encryptedBuffer);
            bufferedStream.close();

            if (length > 0) {
                final byte[] encrypted = new byte[length];
                // Trims the buffer to the bytes actually read, so decryption never sees the unused
                // zero tail.
                System.arraycopy(encryptedBuffer, 0, encrypted, 0, length);

                decrypted = Crypter.get().decrypt(encrypted);
            }
        } catch (Exception e) {
            LOGGER.warn("[LicenseCode] ", e);
        }

        return decrypted;
    }
}
