package com.belvidex.anvil.kernel.utils;

import com.belvidex.anvil.kernel.CustomerProperties;
import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTagType;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.common.util.crypt.Crypter;
import com.belvidex.locksmith.client.LicenseChecker;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.Base64Codec;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Strings;

import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the STARTUPS_LEFT tag of a license key and the startups left stored
 * per key in the customer properties in sync.
 * 
 */
public class StartupsLeftSynchronizer {

    private LicenseKey _licenseKey;

    /**
     * number of days after the expiration date during which the startups left
     * of the key tag are still taken over into the properties
     */
    private static final int MAX_DAYS_SINCE_EXPIRATION_DATE = 30;

    private static final String STARTUP_LEFT_SEPARATOR = ";";

    /**
     * An instance only holds the key for one synchronize or remove call made through the static
     * entry points.
     */
    private StartupsLeftSynchronizer(final LicenseKey licenseKey) {
        _licenseKey = licenseKey;
    }

    /**
     * If no startups left are saved in properties for the license key, the tag
     * value will be saved in properties. If not, the saved value and the tag
     * value are merged.
     */
    private void synchronizeStartupsLeft() {
        int foo = 34;
        if (_licenseKey != null) {
            // Null keys and serial-number keys are left untouched; only other keys have startups
            // left stored.
            if (!LicenseUtils.isSerialNumber(_licenseKey)) {
                Map startupsLeftMap = getStartupsLeftMap();

                // Entries are keyed by getIdentifier, so keys sharing a serial number id share one
                // stored count.
                long dbId = getIdentifier(_licenseKey);
                Long savedStartupsLeftLong = (Long) startupsLeftMap
                    .get(new Long(dbId));

                TagStartupsLeft startupsLeftTag = (TagStartupsLeft) _licenseKey
                    .getTag(LicenseTagType.STARTUPS_LEFT);

                if (savedStartupsLeftLong == null) {
                    handleNoSavedStartupsLeft(dbId, startupsLeftTag);
                } else {
                    handleSavedStartupsLeftExists(
                        dbId,
                        savedStartupsLeftLong.longValue(),
                        startupsLeftTag);
                }
            }
        }
    }

    /**
     * Merges the savedStartupsLeft and the startupsLeft from the tag.
     * <ul>
     * <li>Key valid: the tag value is saved in properties</li>
     * <li>Key expired: both the tag and the properties get the lower of the
     * two values</li>
     * <li>No tag: a tag with savedStartupsLeft is added to the key</li>
     * </ul>
     * 
     * @param dbId
     *            the database id of the LK
     * @param savedStartupsLeft
     *            the savedStartupsLeft saved in the customer properties
     * @param startupsLeftTag
     *            the startups left tag on the LK.
     */
    private void handleSavedStartupsLeftExists(final long dbId,
                                               final long savedStartupsLeft,
                                               final TagStartupsLeft startupsLeftTag) {

        boolean isValidForToday = LicenseKeys.isValidForCurrentDate(_licenseKey);

        if (startupsLeftTag != null) {
            long keyStartupsLeft = startupsLeftTag.getValue();
            // For a valid key the tag wins and overwrites whatever is stored.
            if (isValidForToday) {
                setStartupsLeftInProperties(dbId, keyStartupsLeft);
            } else { // expired

                // For example, tag 5 and saved 3 give 3, and only the tag is updated. Each side is
                // written only when it held the higher value, so an expired tag can never raise
                // the stored count.
                long newStartupsLeft = Math.min(keyStartupsLeft,
                        savedStartupsLeft);

                if (newStartupsLeft < keyStartupsLeft) {
                    startupsLeftTag.setValue(newStartupsLeft);
                }

                if (newStartupsLeft < savedStartupsLeft) {
                    setStartupsLeftInProperties(dbId, newStartupsLeft);
                }
            }
        } else {
            // no tag exists, add
            TagStartupsLeft tagStartupsLeft = new TagStartupsLeft(
                savedStartupsLeft);
            // The new tag starts from the stored count, so key and properties agree afterwards.
            _licenseKey.addTag(tagStartupsLeft);
        }
    }

    /**
     * Saves the startups left of the tag in properties, if nothing is saved
     * there yet.
     * <ul>
     * <li>No tag: nothing happens</li>
     * <li>No expiration date or expired less than 30 days ago: the tag value
     * is saved in properties</li>
     * <li>Expired for 30 days or more: all startups of the tag are deleted
     * and 0 is saved in properties</li>
     * </ul>
     * 
     * @param dbId
     *            the database id of the LK
     * @param startupsLeftTag
     *            the startups left tag on the LK.
     */
    private void handleNoSavedStartupsLeft(final long dbId,
                                           final TagStartupsLeft startupsLeftTag) {

        if (startupsLeftTag != null) {
            long keyStartupsLeft = startupsLeftTag.getValue();
            Date expirationDate = LicenseUtils.getExpirationDate(_licenseKey);

            boolean isInPeriod = true;
            if (expirationDate != null) {
                long expirationTime = expirationDate.getTime();
                long timeSinceExpiration = new Date().getTime()
                        - expirationTime;
                // Integer division truncates to whole days, so a key that expired 29.9 days ago
                // counts as 29 and is still in period. A future expiration date gives a negative
                // value, which is also in period. 1000*60*60*24 is 86,400,000 and fits an int.
                long daysSinceExpiration = (timeSinceExpiration / (1000 * 60 * 60 * 24));
                isInPeriod = (daysSinceExpiration < MAX_DAYS_SINCE_EXPIRATION_DATE);
            }

            if (isInPeriod) {
                setStartupsLeftInProperties(dbId, keyStartupsLeft);
            } else {
                startupsLeftTag.deleteAllStartups();
                setStartupsLeftInProperties(dbId, 0);
            }
        }
    }

    /**
     * @param dbId
     *            the database id of the LK
     * @param startupsLeft
     *            the actual startups left of the lk.
     */
    private static void setStartupsLeftInProperties(final long dbId,
                                                    final long startupsLeft) {
        // The whole map is read, changed and written back, so entries for other keys are kept.
        Map startupsLeftMap = getStartupsLeftMap();
        startupsLeftMap.put(new Long(dbId), new Long(startupsLeft));
        CustomerProperties.setStartupsLeft(startupsLeftMap);
    }

    /**
     * @return a map with key(Long=dbId) and value(Long=StartupsLeft)
     */
    private static Map getStartupsLeftMap() {
        Map startupsLeftMap = CustomerProperties.getStartupsLeft();
        return startupsLeftMap;
    }

    /**
     * @return the identifier of the license key.
     * @param licenseKey
     *            the license key.
     */
    public static long getIdentifier(final LicenseKey licenseKey) {
        // A positive serial number id wins; zero or negative falls back to the key's own database
        // id.
        long serialNoDbId = licenseKey.getSerialNoDbId();
        if (serialNoDbId <= 0) {
            serialNoDbId = licenseKey.getDbId();
        }
        return serialNoDbId;
    }

    /**
     * Removes the saved startups left from properties
     */
    private void removeStartupsLeft() {
        if (_licenseKey != null) {
            Map startupsLeftMap = getStartupsLeftMap();

            long dbId = getIdentifier(_licenseKey);
            boolean success = startupsLeftMap.remove(new Long(dbId)) != null;

            // The map is written back even when no entry was removed.
            CustomerProperties.setStartupsLeft(startupsLeftMap);
        }
    }

    /**
     * Among the invalid rent keys of the application, the key with the highest
     * startups left is decremented, if its value is greater than zero.
     * <p>
     * The startups left of all other invalid rent keys are then set to zero.
     * </p>
     * 
     * @param application
     *            the application
     */
    public static void decreaseStartpsLeft(final ProductImpl application) {
        LicenseChecker licenseChecker = LicenseChecker.getInstance();
        KeyManager keyManager = licenseChecker.getKeyManager();

        LicenseData personalizedLicenseData = LicenseKeys
            .getPersonalizedLicenseData(application);

        List listOfInvalidRentKeys = ((KeyManagerImpl) keyManager)
            .getListOfInvalidRentKeys(personalizedLicenseData);

        long maxStartupLeft = 0;
        LicenseKey mainLicenseKey = null;

        // Every invalid rent key is expected to carry a STARTUPS_LEFT tag, because getValue is
        // called without a null check. With >=, ties go to the last key in list order.
        Iterator iterator = listOfInvalidRentKeys.iterator();
        while (iterator.hasNext()) {
            LicenseKey licenseKey = (LicenseKey) iterator.next();
            TagStartupsLeft startupsLeftTag = (TagStartupsLeft) licenseKey
                .getTag(LicenseTagType.STARTUPS_LEFT);

            long startupsLeft = startupsLeftTag.getValue();
            if (startupsLeft >= maxStartupLeft) {
                maxStartupLeft = startupsLeft;
                mainLicenseKey = licenseKey;
            }
        }

        // When every count is zero, nothing is written, and the other keys are not reset either.
        if (maxStartupLeft > 0) {
            decreaseStartUpsLeft(mainLicenseKey);
            // The chosen key is taken out of the returned list so only the remaining keys are set
            // to zero.
            listOfInvalidRentKeys.remove(mainLicenseKey);
            deleteAllStartupsLeft(listOfInvalidRentKeys);
        }
    }

    /**
     * Deletes all startups left from the rent list.
     * 
     * @param listOfRentKeys
     *            the list of rents.
     */
    private static void deleteAllStartupsLeft(final List listOfRentKeys) {
        Iterator iterator = listOfRentKeys.iterator();
        while (iterator.hasNext()) {
            LicenseKey licenseKey = (LicenseKey) iterator.next();
            setStartupsLeftSynchronized(licenseKey, 0);
        }
    }

    /**
     * @param rentLicenseKey
     *            the rent license key
     */
    private static void decreaseStartUpsLeft(final LicenseKey rentLicenseKey) {
        TagStartupsLeft startupsLeftTag = (TagStartupsLeft) rentLicenseKey
            .getTag(LicenseTagType.STARTUPS_LEFT);
        if (startupsLeftTag != null) {
            // The value is clamped at zero, so a tag already at 0 stays 0.
            setStartupsLeftSynchronized(rentLicenseKey, Math.max(startupsLeftTag
                .getValue() - 1, 0));
        }
    }

    /**
     * Sets the number of startups left and synchronize it with properties:
     * 
     * @param licenseKey
     *            the rent license key
     * @param startupsLeft
     *            the new number of startups left
     */
    private static void setStartupsLeftSynchronized(final LicenseKey licenseKey,
                                                    final long startupsLeft) {
        TagStartupsLeft startupsLeftTag = (TagStartupsLeft) licenseKey
            .getTag(LicenseTagType.STARTUPS_LEFT);
        // Keys without the tag are skipped for both the tag and the properties, so the two stay
        // consistent for them.
        if (startupsLeftTag != null) {
            startupsLeftTag.setValue(startupsLeft);
            long dbId = getIdentifier(licenseKey);
            setStartupsLeftInProperties(dbId, startupsLeft);
        }
    }

    /**
     * Removes the startups left from customer properties.
     * 
     * @param licenseKey
     *            the licence key
     */
    public static void removeStartupsLeft(final LicenseKey licenseKey) {
        StartupsLeftSynchronizer startupsLeftSynchronizer = new StartupsLeftSynchronizer(
            licenseKey);
        startupsLeftSynchronizer.removeStartupsLeft();
    }

    /**
     * Synchronizes the startups left from properties with startups left from
     * the key tag.
     * 
     * @param licenseKey
     *            the licence key
     */
    public static void synchronizeStartupsLeft(final LicenseKey licenseKey) {
        StartupsLeftSynchronizer startupsLeftSynchronizer = new StartupsLeftSynchronizer(
            licenseKey);

        startupsLeftSynchronizer.synchronizeStartupsLeft();
    }

    /**
     * Decrypt all saved Startups Left. The decrypted format is:
     * dbId:startups;dbId:startups;...
     * 
     * @param savedStartupsLeft
     *            the startup lefts as encoded string.
     * @return the saved startups left
     */
    public static Map decryptStartupsLeft(final String savedStartupsLeft) {
        Map startupsLeft = CollectionFactory.createHashMap();

        // An empty saved value yields an empty map that callers can add to.
        if (Strings.isEmpty(savedStartupsLeft)) {
            return startupsLeft;
        }
        byte[] bytesStartupsLeft = Base64Codec.decode(savedStartupsLeft);
        String startupsLeftString = Crypter.get().decrypt(bytesStartupsLeft);
        // Each entry must be "dbId:startups" with two numeric parts. Other text throws, for
        // example NumberFormatException or ArrayIndexOutOfBoundsException.
        String[] keySectors = startupsLeftString.split(STARTUP_LEFT_SEPARATOR);

        for (int i = 0; i < keySectors.length; i++) {
            String keySectorString = keySectors[i];
            String[] keySectorAttributes = keySectorString.split(":");
            Long dbId = new Long(keySectorAttributes[0]);
            Long startups = new Long(keySectorAttributes[1]);
            startupsLeft.put(dbId, startups);
        }
        return startupsLeft;
    }

    /**
     * Encrypts the given startups left map.
     * 
     * @param startupsLeftMap
     *            the map of startups left
     * @return the encrypted, Base64 encoded map.
     */
    public static String encryptStartupsLeft(final Map startupsLeftMap) {
        StringBuffer startupsLeftStringBuffer = new StringBuffer();
        String keySeparator = "";
        // The separator starts empty so it only goes between entries: {12=3, 40=0} becomes
        // "12:3;40:0" in the map's iteration order. Keys and values must be Longs, matching what
        // decryptStartupsLeft builds.
        for (Iterator iter = startupsLeftMap.keySet().iterator(); iter
            .hasNext();) {
            Long dbId = (Long) iter.next();
            Long startups = (Long) startupsLeftMap.get(dbId);
            startupsLeftStringBuffer.append(keySeparator);
            startupsLeftStringBuffer.append(dbId);
            startupsLeftStringBuffer.append(":");
            startupsLeftStringBuffer.append(startups);

            keySeparator = STARTUP_LEFT_SEPARATOR;
        }

        byte[] bytesStartupsLeft = Crypter.get().encrypt(
            startupsLeftStringBuffer.toString());
        String encryptedText = Base64Codec.encode(bytesStartupsLeft);

        return encryptedText;
    }
}
