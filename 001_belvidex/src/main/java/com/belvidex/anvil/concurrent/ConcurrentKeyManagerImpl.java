package com.belvidex.anvil.concurrent;

import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTagType;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentKey;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Strings;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/***
 * ConcurrentKeyManagerImpl handles license-key management (adding and removing of keys,
 * management of available licenses, lending and returning of licenses).
 * Keys are stored inside a license key container of type LICENSE_KEY_CONTAINER, which wraps
 * the concurrent key (either a serial number or a server concurrent key).
 * The container also holds a map of the lease licenses that are currently lent out, storing
 * the ids of lent leases and the time when "end of life" of the license is reached.
 */
public class ConcurrentKeyManagerImpl extends KeyManagerImpl
{

    private static final ILogger LOGGER = LoggerRegistry.getLogger("com.belvidex.anvil.concurrent.ConcurrentKeyManagerImpl");
    public static final int INVALID_LEASE_LICENSE_ID = -1;

    private final Map/*<LicenseKey, LicenseKey>*/ _serverLeaseLicenseToLicenseContainerMap;
    private LicenseKey _lastAddedLicenseKey;
    private static final long MAX_LEASE_LICENSE_ID = Long.MAX_VALUE;
    private boolean _connectedWithConcurrentLicenseServerInstance;

    public ConcurrentKeyManagerImpl(String licensekeysdir) throws LicenseException
    {
        this(licensekeysdir, false);
    }

    public ConcurrentKeyManagerImpl(String licensekeysdir,
                                    boolean connectedWithConcurrentLicenseServerInstance)
        throws LicenseException
    {
        // The concurrent cipher client is passed to the superclass, which uses it for the keys
        // read below.
        super(licensekeysdir, ConcurrentLicenseCipherClient.getInstance());

        _connectedWithConcurrentLicenseServerInstance = connectedWithConcurrentLicenseServerInstance;

        _serverLeaseLicenseToLicenseContainerMap = CollectionFactory.createHashMap();
        readAndAddKeysFromDirectory();
        // Filling walks the stored keys, so it has to run after they are read from the directory.
        fillServerToLicenseContainerMap();
    }

    public String getLicenseKeyRingFileName()
    {
        return "floating-license-keys2.txt";
    }

    /***
     * Get prefix, used for logging and for testing purposes.
     */

    public String getLogPrefix()
    {
        return "[ConcurrentKeyManager " + _randomDebugId + " is connected with rmi port:"
               + _connectedWithConcurrentLicenseServerInstance + "] ";
    }

    /***
     * Check if key is serial number. 
     * For a license key container, the check is done on the concurrent key it contains.
     */

    protected boolean isSerialNumber(LicenseKey key)
    {
        // Does not work when key is Lease key, so get ConcurrentKey if key is LicenseKeyContainer
        if (key.getType().equals(KeyType.LICENSE_KEY_CONTAINER))
        {
            // A container is unwrapped, so the superclass check sees the serial or server key
            // inside it.
            key = LicenseUtils.getConcurrentKey(key);
        }

        return super.isSerialNumber(key);
    }

    /**
     * Add Concurrent Keys
     */

    public void addKeys(LicenseKey[] key) throws LicenseException
    {
        for (int i = 0; i < key.length; i++)
        {

            LicenseKey licenseKey = key[i];
            addKey(licenseKey);
        }
    }

    public int getServerLeaseLicenseToLicenseContainerMapSize_TEST_ONLY()
    {
        return _serverLeaseLicenseToLicenseContainerMap.size();
    }

    /***
     * Fill _serverLeaseLicenseToLicenseContainerMap. 
     */

    private void fillServerToLicenseContainerMap()
    {
        // Iterate over the stored keys. Each LicenseKeyContainer is transformed to a tuple where
        //    1)  the first tuple element represents the server key and
        //    2)  the second tuple element represents the LicenseKeyContainer itself.
        // The filled map is used mainly to identify  LicenseKeyContainer from a server key.

        Iterator leaseKeys = iterator();
        LicenseKey licenseKeyContainer;
        while (leaseKeys.hasNext())
        {
            licenseKeyContainer = (LicenseKey) leaseKeys.next();
            try
            {
                addLicenseKeyContainer(licenseKeyContainer);
            }
            catch (LicenseException e)
            {
                LOGGER.error(
                        getLogPrefix() + "Unexpected exception while filling lease-license-map.", e);
            }
        }
    }

    public LicenseKey[] concatArrays(LicenseKey[] licenseKeys, LicenseKey[] leaseKeys)
    {
        // Leases follow the licence keys. With lengths 2 and 3, the result has length 5 and leases
        // sit at indexes 2 to 4.
        LicenseKey[] returnedLicenses = new LicenseKey[licenseKeys.length + leaseKeys.length];
        System.arraycopy(licenseKeys, 0, returnedLicenses, 0, licenseKeys.length);
        System.arraycopy(leaseKeys, 0, returnedLicenses, licenseKeys.length, leaseKeys.length);
        return returnedLicenses;

    }

    /**
     * Get Key
     */

    public LicenseKey getKey(long dbId)
    {
        // Linear scan under the class lock. Matches on the DbId of each container's concurrent
        // key, not the container's own id, and returns the first match or null.
        synchronized (ConcurrentKeyManagerImpl.class)
        {
            Iterator iterator = iterator();
            LicenseKey licenseKeyContainer;
            LicenseKey concurrentServerKey;
            long licenseKeyContainerDbId;
            do
            {
                if (!iterator.hasNext())
                {
                    return null;
                }
                licenseKeyContainer = (LicenseKey) iterator.next();
                concurrentServerKey = LicenseUtils.getConcurrentKey(licenseKeyContainer);
                licenseKeyContainerDbId = concurrentServerKey.getDbId();
            }
            while (dbId != licenseKeyContainerDbId);
            return licenseKeyContainer;
        }
    }

    public void removeKey(LicenseKey key) throws IOException
    {
        // The lease-map entry is dropped first. A LicenseException from the key manager is only
        // logged, and an IOException is passed on.
        removeLicenseKeyContainer(key);

        try
        {
            removeKeyManagerEntry(key);
        }
        catch (LicenseException e)
        {
            LOGGER.error(getLogPrefix() + "Exception caught while removing lease-license-key.", e);
        }
    }

    public void removeKeys(LicenseKey[] keys) throws IOException
    {
        for (int i = 0; i < keys.length; i++)
        {
            LicenseKey key = keys[i];
            removeKey(key);
        }
    }

    /**
     * Lock one lease license. If the license is successfully locked, generate unique
     * lease-license-id. 
     * A retrieved lease-license is stored in a map inside the key-container (valid during entire
     * lifecycle of a license - encrypted as part of the tag-container)
     * and when returned, the license is removed from this map. When all licenses are removed from
     * the lock-map, the current license-id can be reset to its base value.
     * @param leaseLicenseServerKey - Server key of initial lease-hand-out-container.
     * @param endTimeInMs - EndTime when license hold-time is reached.
     * @return valid lease-license-id (unique); -1 if license cannot be retrieved.
     */

    public long lockLeaseLicense(LicenseKey leaseLicenseServerKey, long endTimeInMs)
    {
        long newLeaseLicenseId = INVALID_LEASE_LICENSE_ID;

        if (leaseLicenseServerKey == null)
        {
            LOGGER.error(getLogPrefix() + "Cannot lock license for invalid key.");
            return newLeaseLicenseId;
        }

        KeyType type = leaseLicenseServerKey.getType();
        if (KeyType.LICENSE_KEY_CONTAINER.equals(type))
        {
            // In this case, ConcurrentKey has to be assigned to leaseLicenseServerKey
            leaseLicenseServerKey = LicenseUtils.getConcurrentKey(leaseLicenseServerKey);
        }

        // The container lookup uses the lease map filled at construction and in addKey. A key that
        // was never added gives null, and then -1.
        LicenseKey licenseKeyContainer = getLicenseKeyContainer(leaseLicenseServerKey);
        if (licenseKeyContainer == null)
        {
            LOGGER.error(getLogPrefix() + "Cannot lock license because container isn't valid.");
            return newLeaseLicenseId;
        }
        String applicationName = LicenseUtils.getApplicationName(leaseLicenseServerKey);
        String moduleName = LicenseUtils.getModuleName(leaseLicenseServerKey);
        LOGGER.info(getLogPrefix() + "Trying to lock license for " + applicationName + "/"
                    + moduleName + "...");

        // One class-wide lock guards every lent map, shared by all instances. The capacity check,
        // the id choice, the insert and the re-encryption must happen together, or two callers
        // could get the same id or exceed the licence count.
        synchronized (ConcurrentKeyManagerImpl.class)
        {
            TreeMap lentLeaseLicenseMap = (TreeMap) LicenseUtils
                .getLentLeaseLicenseMap(licenseKeyContainer);

            int sizeOfMap = lentLeaseLicenseMap.size();
            Long concurrentClientKeyCount = LicenseUtils
                .getConcurrentLicenseClientKeyCount(leaseLicenseServerKey);
            long totalLicenses = concurrentClientKeyCount.longValue();

            // The request is refused once the number of lent ids equals the client key count from
            // the concurrent key. With a count of 5 and 5 ids lent, -1 is returned.
            if (sizeOfMap == totalLicenses)
            {
                LOGGER.info(getLogPrefix()
                            + "Denied retrieval and locking of license because all available are used up.");
                return newLeaseLicenseId;
            }

            newLeaseLicenseId = getFreeLeaseLicenseId(lentLeaseLicenseMap);

            if (-1 != newLeaseLicenseId)
            {
                // The map entry holds the lease end time in milliseconds, keyed by the new id. It
                // changes the container's contents, so the container is re-encrypted next and then
                // saved. If encryption or saving fails, this is only logged; the id is still
                // returned and stays in the map.
                lentLeaseLicenseMap.put(new Long(newLeaseLicenseId), new Long(endTimeInMs));
                try
                {
                    encryptFloatingLicenseKey(licenseKeyContainer);
                }
                catch (LicenseException e)
                {
                    LOGGER.error(getLogPrefix() + e);
                }
                try
                {
                    saveKeys();
                }
                catch (IOException e)
                {
                    LOGGER.error(getLogPrefix() + "Unable to save keys.", e);
                }
                LOGGER.info(getLogPrefix() + "Successfully locked license with id: "
                            + newLeaseLicenseId);
            }
            else
            {
                LOGGER.error(getLogPrefix()
                             + "All possible lease-license-ids used up. Cannot generate further lease-licenses.");
            }

        }

        return newLeaseLicenseId;
    }

    /**
     * Ids are taken from the sorted keys of the lent map, so lastKey() is the highest id in use.
     * An empty map restarts at INVALID_LEASE_LICENSE_ID + 1, which is 0. Otherwise the next id is
     * one above the highest: with ids {3, 7} lent, the result is 8. Gaps below the highest id are
     * not reused until the highest reaches MAX_LEASE_LICENSE_ID.
     */
    private static long getFreeLeaseLicenseId(TreeMap lentLeaseLicenseMap)
    {
        long freeLeaseLicenseId;
        if (lentLeaseLicenseMap.isEmpty())
        {
            freeLeaseLicenseId = INVALID_LEASE_LICENSE_ID + 1;
            LOGGER.info("All licenses returned. Resetting lease-license-id to "
                        + freeLeaseLicenseId);
        }
        else
        {
            Long lastLeaseLicenseIdObject = (Long) lentLeaseLicenseMap.lastKey();
            long lastLeaseLicenseId = lastLeaseLicenseIdObject.longValue();

            // Adding 1 to Long.MAX_VALUE would wrap to a negative id, so the overflow path is
            // taken instead.
            if (MAX_LEASE_LICENSE_ID == lastLeaseLicenseId)
            {
                freeLeaseLicenseId = getFreeLeaseLicenseIdOnOverflow(lentLeaseLicenseMap);
            }
            else
            {
                freeLeaseLicenseId = lastLeaseLicenseId + 1;
                LOGGER.info("Retrieved next free lease-license-id: " + freeLeaseLicenseId);
            }
        }
        return freeLeaseLicenseId;
    }

    /**
     * Only reached when the highest lent id is Long.MAX_VALUE. If the lowest id is above 0, the id
     * just below it is free: with lowest id 5, the result is 4. If 0 is already taken, ids are
     * searched one by one.
     */
    private static long getFreeLeaseLicenseIdOnOverflow(TreeMap lentLeaseLicenseMap)
    {
        long freeLeaseLicenseId;
        Long firstLeaseLicenseIdObject = (Long) lentLeaseLicenseMap.firstKey();
        long firstLeaseLicenseId = firstLeaseLicenseIdObject.longValue();
        if (firstLeaseLicenseId == 0)
        {
            // Does not work very well when list grows long. Only meant to be a last resort.
            freeLeaseLicenseId = iterativeSearchForFreeLeaseLicenseId(lentLeaseLicenseMap);
        }
        else
        {
            freeLeaseLicenseId = firstLeaseLicenseId - 1;
        }
        return freeLeaseLicenseId;
    }

    /**
     * Returns the smallest id from 0 upward that is not a key of the map. The loop stops at the
     * first hit because freeLeaseLicenseId is then no longer INVALID_LEASE_LICENSE_ID. If every id
     * below MAX_LEASE_LICENSE_ID is lent, the result stays -1, and the caller reports that as
     * exhausted ids.
     */
    private static long iterativeSearchForFreeLeaseLicenseId(TreeMap lentLeaseLicenseMap)
    {
        long freeLeaseLicenseId;
        freeLeaseLicenseId = INVALID_LEASE_LICENSE_ID;
        LOGGER.warn("Simple algorithm to create new lease-license-id failed. New calculation will be time-consuming. Restart server to avoid further problems.");
        for (long i = 0; i < MAX_LEASE_LICENSE_ID && freeLeaseLicenseId == INVALID_LEASE_LICENSE_ID; i++)
        {
            Long aLong = new Long(i);
            if (!lentLeaseLicenseMap.containsKey(aLong))
            {
                freeLeaseLicenseId = i;
            }
        }
        return freeLeaseLicenseId;
    }

    /**
     * Unlock one lease license. If unlocking fails, this is usually because
     * retrieving it has failed before.
     * @param leaseLicenseKey license (maybe LicenseKeyContainer, maybe serverKey of handout license).
     * @param leaseLicenseId (unique) id of license.
     * @return true if return (unlocking) is successful; false if unlocking fails.
     */

    public boolean unlockLicense(LicenseKey leaseLicenseKey, long leaseLicenseId)
    {
        // -1 is what lockLeaseLicense returns on failure, so it can never be a lent id.
        if (leaseLicenseId == INVALID_LEASE_LICENSE_ID)
        {
            // A license whose retrieval failed has no valid id and therefore cannot be returned.
            LOGGER.info(getLogPrefix() + "Can't unlock license with leaseLicenseId: "
                        + leaseLicenseId);
            return false;
        }

        synchronized (ConcurrentKeyManagerImpl.class)
        {
            LicenseKey licenseKeyContainer = getLicenseKeyContainer(leaseLicenseKey);
            if (licenseKeyContainer == null)
            {
                LOGGER.error(getLogPrefix()
                             + "Can't unlock license, because key container is null");
                return false;
            }

            TreeMap lentLeaseLicenseMap = (TreeMap) LicenseUtils
                .getLentLeaseLicenseMap(licenseKeyContainer);
            Long leaseLicenseIdObject = new Long(leaseLicenseId);
            // remove() returns the stored end time. null means this id was not lent from this
            // container, and nothing is re-encrypted or saved.
            Long timeInMillis = (Long) lentLeaseLicenseMap.remove(leaseLicenseIdObject);
            if (timeInMillis == null)
            {
                // means that the lease license was not contained in the map.
                LOGGER.info(getLogPrefix() + "Can't unlock license with leaseLicenseId: "
                            + leaseLicenseId);
                return false;
            }

            // The container is re-encrypted so that the removal of the id is part of the saved
            // data. The keys are saved even if encryption failed, and true is still returned once
            // the id has been removed.
            try
            {
                encryptFloatingLicenseKey(licenseKeyContainer);
                LOGGER.info(getLogPrefix() + "Successfully unlocked (returned) license with "
                            + "id: " + leaseLicenseId);
            }
            catch (LicenseException e)
            {
                LOGGER.error(getLogPrefix() + e);
            }
            try
            {
                saveKeys();
            }
            catch (IOException e)
            {
                LOGGER.error(getLogPrefix() + "Unable to save keys.", e);
            }
        }

        return true;
    }

    // keys for _serverLeaseLicenseToLicenseContainerMap
    private static LicenseKey getLeaseLicenseMapKey(LicenseKey licenseKey)
    {
        if (licenseKey == null)
        {
            return null;
        }

        KeyType keyType = licenseKey.getType();
        LicenseKey leaseLicenseMapKey;

        if (KeyType.LICENSE_KEY_CONTAINER.equals(keyType))
        {
            leaseLicenseMapKey = LicenseUtils.getConcurrentKey(licenseKey);
        }
        else
        {
            leaseLicenseMapKey = licenseKey;
        }

        return leaseLicenseMapKey;
    }

    // values for _serverLeaseLicenseToLicenseContainerMap
    private static LicenseKey getLeaseLicenseMapValue(LicenseKey licenseKey) throws LicenseException
    {
        return LicenseUtils.getOrCreateLicenseKeyContainer(licenseKey);
    }

    // keys for _keys (in superclass)
    private static LicenseKey getLeaseKeyManagerKey(LicenseKey licenseKey) throws LicenseException
    {
        return LicenseUtils.getOrCreateLicenseKeyContainer(licenseKey);
    }

    /**
     * Get License Key Container from a given server key.  
     * @param serverKeyOrLicenseKeyContainer A server key or a LicenseKeyContainer.  
     * @return The LicenseKeyContainer corresponding to given key; null if none is found.
     */

    public LicenseKey getLicenseKeyContainer(LicenseKey serverKeyOrLicenseKeyContainer)
    {
        LicenseKey leaseLicenseMapKey = getLeaseLicenseMapKey(serverKeyOrLicenseKeyContainer);
        LicenseKey licenseKey = (LicenseKey) _serverLeaseLicenseToLicenseContainerMap
            .get(leaseLicenseMapKey);
        return licenseKey;
    }


    /**
     * Remove LicenseKeyContainer corresponding to given key. This is used for maps, nothing else.
     */

    private LicenseKey removeLicenseKeyContainer(LicenseKey serverKeyOrLicenseKeyContainer)
    {
        LicenseKey leaseLicenseMapKey = getLeaseLicenseMapKey(serverKeyOrLicenseKeyContainer);
        LicenseKey removedLicenseKey = (LicenseKey) _serverLeaseLicenseToLicenseContainerMap
            .remove(leaseLicenseMapKey);
        return removedLicenseKey;
    }

    /**
     * Add LicenseKeyContainer (or ConcurrentKey). This is used for maps, nothing else.
     */

    private void addLicenseKeyContainer(LicenseKey serverKeyOrLicenseKeyContainer)
        throws LicenseException
    {
        if (null != serverKeyOrLicenseKeyContainer)
        {
            LicenseKey leaseLicenseMapKey = getLeaseLicenseMapKey(serverKeyOrLicenseKeyContainer);
            LicenseKey leaseLicenseMapValue = getLeaseLicenseMapValue(serverKeyOrLicenseKeyContainer);
            _serverLeaseLicenseToLicenseContainerMap.put(leaseLicenseMapKey, leaseLicenseMapValue);
            // This stores the map key, which is the concurrent key, not the container.
            _lastAddedLicenseKey = leaseLicenseMapKey;
        }
    }

    //ENTRY POINTS for KEY MANAGER
    /**
     * Add LicenseKeyContainer to KeyManager.
     */

    private boolean addKeyManagerEntry(LicenseKey serverKeyOrLicenseKeyContainer)
        throws IllegalStateException
    {
        boolean success = false;
        if (serverKeyOrLicenseKeyContainer == null)
        {
            return false;
        }

        // Only containers may enter _keys. Any other type throws IllegalArgumentException.
        KeyType licenseKeyContainerType = serverKeyOrLicenseKeyContainer.getType();
        raiseErrorIfNotLicenseKeyContainer(licenseKeyContainerType);

        // Reject a key whose DbId already exists and remove serial keys replaced by the new key.
        try
        {
            boolean keyAlreadyExists = checkIfKeyAlreadyExistsAndRemoveMatchingSerials(serverKeyOrLicenseKeyContainer);
            if (keyAlreadyExists)
            {
                LOGGER.error(getLogPrefix()
                             + "Cannot add key because key with same Id already exists.");
                return false;
            }
        }
        catch (IOException e)
        {
            LOGGER.error(
                getLogPrefix()
                + "Unable to replace serial key with final key. Perhaps the license-key-file is write-protected?",
                e);
            return false;
        }

        // The key is added only after the duplicate check, which may already have removed replaced
        // serial keys. false is returned if saving fails, although the key has been added in
        // memory.
        super.addKeyImpl(serverKeyOrLicenseKeyContainer);

        try
        {
            saveKeys();
            success = true;
        }
        catch (IOException e)
        {
            LOGGER.error(getLogPrefix() + "Unable to save keys.", e);
        }

        return success;
    }

    private static void raiseErrorIfNotLicenseKeyContainer(KeyType licenseKeyContainerType)
    {
        if (!licenseKeyContainerType.equals(KeyType.LICENSE_KEY_CONTAINER))
        {
            throw new IllegalArgumentException("LicenseKey is not of type LICENSE_KEY_CONTAINER");
        }
    }

    /**
     * Walks _keys and stops at the first key with the same DbId as the new key's concurrent key.
     * Serial keys to drop are only collected during the walk and removed afterwards, so _keys is
     * not changed while it is being iterated.
     */
    private boolean checkIfKeyAlreadyExistsAndRemoveMatchingSerials(LicenseKey serverKeyOrLicenseKeyContainer)
        throws IOException
    {
        LicenseKey serverConcurrentLicenseKey = LicenseUtils
            .getConcurrentKey(serverKeyOrLicenseKeyContainer);
        KeyType serverConcurrentLicenseKeyType = serverConcurrentLicenseKey.getType();
        List serialKeysToRemove = CollectionFactory.createArrayList();

        Iterator keysIterator = _keys.iterator();
        long serverConcurrentLicenseKeySerialDbId = serverConcurrentLicenseKey
            .getSerialNoDbId();
        long serverConcurrentLicenseKeyDbId = serverConcurrentLicenseKey.getDbId();
        LicenseKey inspectedLicenseKey;
        LicenseKey inspectedServerLicenseKey;
        long inspectedLicenseKeyDbId;
        long inspectedLicenseKeySerialDbId;
        boolean keyAlreadyExists = false;
        while (keysIterator.hasNext() && !keyAlreadyExists)
        {
            inspectedLicenseKey = (LicenseKey) keysIterator.next();
            inspectedServerLicenseKey = LicenseUtils.getConcurrentKey(inspectedLicenseKey);
            if (inspectedServerLicenseKey == null)
            {
                throw new IllegalStateException(
                                                "LicenseKeyContainer should contain a license key.");
            }

            inspectedLicenseKeyDbId = inspectedServerLicenseKey.getDbId();
            inspectedLicenseKeySerialDbId = inspectedServerLicenseKey.getSerialNoDbId();

            //check contents of serial key if the new key is a serial key
            if (KeyType.SERIAL_NUMBER.equals(serverConcurrentLicenseKeyType))
            {
                TagConcurrentKey newConcurrentKeyTag = (TagConcurrentKey) serverConcurrentLicenseKey
                    .getTag(LicenseTagType.CONCURRENT_KEY);
                if (newConcurrentKeyTag != null)
                {
                    String newAsciiClientKey = LicenseUtils
                        .getConcurrentClientKeyAsString(newConcurrentKeyTag);
                    if (!Strings.isEmpty(newAsciiClientKey))
                    {
                        try
                        {
                            LicenseKey newSerialConcurrentKey = LicenseCipherClient
                                .getInstance()
                                .decryptKeyFromServer(newAsciiClientKey);
                            if (newSerialConcurrentKey != null)
                            {
                                long newSerialConcurrentKeyDbId = newSerialConcurrentKey
                                    .getDbId();
                                if (inspectedLicenseKeySerialDbId != 0)
                                {
                                    keyAlreadyExists |= (inspectedLicenseKeySerialDbId == newSerialConcurrentKeyDbId);
                                }
                            }
                        }
                        catch (LicenseException e)
                        {
                            LOGGER.error(getLogPrefix()
                                         + "The serial does not contain a valid ConcurrentKey ", e);

                        }
                    }
                }
            }

            //check if the new key is in the list
            keyAlreadyExists |= (inspectedLicenseKeyDbId == serverConcurrentLicenseKeyDbId);

            //check if there is also a server concurrent key with the same serial.
            if (!keyAlreadyExists)
            {
                // A new server concurrent key replaces stored serial keys whose DbId equals its
                // serial DbId. Those serials are queued for removal.
                if (KeyType.SERVER_CONCURRENT
                    .equals(serverConcurrentLicenseKeyType))
                    updateSerialsToRemove(serialKeysToRemove,
                                          serverConcurrentLicenseKeySerialDbId, inspectedLicenseKey);
            }
        }

        boolean hasToRemoveMatchingSerials = !serialKeysToRemove.isEmpty();
        if (hasToRemoveMatchingSerials)
        {
            LicenseKey[] serialKeysToRemoveArray = (LicenseKey[]) (LicenseKey[]) serialKeysToRemove
                .toArray(new LicenseKey[0]);
            removeKeys(serialKeysToRemoveArray);
        }

        return keyAlreadyExists;
    }

    private static void updateSerialsToRemove(List serialKeysToRemove, long licenseKeyDbId,
                                              LicenseKey inspectedLicenseKey)
    {
        LicenseKey inspectedServerLicenseKey;
        KeyType inspectedLicenseKeyType;
        long inspectedDbId;

        inspectedServerLicenseKey = LicenseUtils
            .getConcurrentKey(inspectedLicenseKey);
        inspectedLicenseKeyType = inspectedServerLicenseKey.getType();
        boolean inspectedKeyIsSerial = KeyType.SERIAL_NUMBER
            .equals(inspectedLicenseKeyType);
        if (inspectedKeyIsSerial)
        {
            inspectedDbId = getKeyDbId(inspectedServerLicenseKey);
            boolean inspectedKeyIsSerialOfNewLicenseKey =
            //same DbId in the inspected serials and the new
            //server key that is to be added.
            (inspectedDbId == licenseKeyDbId);
            if (inspectedKeyIsSerialOfNewLicenseKey)
                serialKeysToRemove.add(inspectedLicenseKey);
        }
    }

    /**
     * For a concurrent licence the DbId of the wrapped concurrent key is used, not the DbId of the
     * outer key.
     */
    private static long getKeyDbId(LicenseKey licenseKey)
    {
        long dbId;
        if (LicenseUtils.isConcurrentLicense(licenseKey))
        {
            LicenseKey clientConcurrentKey = LicenseUtils.getConcurrentKey(licenseKey);
            dbId = clientConcurrentKey.getDbId();
        }
        else
        {
            dbId = licenseKey.getDbId();
        }
        return dbId;
    }

    private void removeKeyManagerEntry(LicenseKey serverKeyOrLicenseKeyContainer)
        throws LicenseException, IOException
    {
        if (serverKeyOrLicenseKeyContainer != null)
        {
            LicenseKey leaseLicenseMapKey = getLeaseKeyManagerKey(serverKeyOrLicenseKeyContainer);
            super.removeKey(leaseLicenseMapKey);
        }
    }

    /**
     * Encrypt key that contains map of used floating licenses.
     * @param licenseKeyContainer key that contains map of used floating licenses
     * @throws LicenseException If encryption fails.
     * @see ConcurrentLicenseCipherServer#encryptLeaseLicense
     */

    public static void encryptFloatingLicenseKey(LicenseKey licenseKeyContainer)
        throws LicenseException
    {
        // The container's encrypted text is replaced, so the lent map is carried in the stored
        // key. Call this after every change to the lent map, before saveKeys().
        String encryptedLicense = ConcurrentLicenseCipherServer.getInstance()
            .encryptLeaseLicense(licenseKeyContainer);
        licenseKeyContainer.setRsaAscii(encryptedLicense);
    }

    /**
     * Add key, wrapped in client license key container.
     * @see LicenseUtils#getOrCreateLicenseKeyContainer
     */

    public boolean addKey(LicenseKey key) throws LicenseException
    {
        if (key == null)
        {
            return false;
        }

        // Wrapping first means bare serial or server keys and containers are stored in the same
        // form. The lease map is updated only if the key manager accepted the key.
        LicenseKey licenseKeyContainer = LicenseUtils.getOrCreateLicenseKeyContainer(key);
        boolean addKeySuccessful = addKeyManagerEntry(licenseKeyContainer);

        if (addKeySuccessful)
        {
            addLicenseKeyContainer(licenseKeyContainer);
        }
        return addKeySuccessful;
    }


    public boolean containsKey(LicenseKey key)
    {
        boolean leaseManagerContainsKey = false;

        try
        {
            // key can be either serial number, or concurrent server key, which is not included in the super-map. Therefore, we construct a container to look it up.
            LicenseKey licenseKeyContainer = LicenseUtils.getOrCreateLicenseKeyContainer(key);

            leaseManagerContainsKey = super.containsKey(licenseKeyContainer);
        }
        catch (LicenseException e)
        {
            LOGGER.error(getLogPrefix()
                         + "Exception caught while checking existance of license key.", e);
        }

        return leaseManagerContainsKey;
    }

    public void removeAllKeys() throws IOException
    {
        super.removeAllKeys();
        // Saving comes before clearing the lease map, so an IOException from saveKeys leaves the
        // lease map unchanged.
        saveKeys();
        _serverLeaseLicenseToLicenseContainerMap.clear();
    }

    public LicenseKey getLastAddedLicenseKey()
    {
        return _lastAddedLicenseKey;
    }

    int availableLeaseLicenseCount(LicenseKey leaseLicenseKey)
    {
        LicenseKey licenseKeyContainer = getLicenseKeyContainer(leaseLicenseKey);
        int availableLeaseLicenseCountFromContainer = LicenseUtils
            .getAvailableLeaseLicenseCountFromContainer(licenseKeyContainer);
        return availableLeaseLicenseCountFromContainer;
    }

    public String[] getLicenseDescriptions()
    {
        boolean noLicensesAvailable = _keys.isEmpty();
        if (noLicensesAvailable)
        {
            // With no keys, a single message row is returned instead of an empty array.
            return new String[] {"No licenses available."};
        }

        Iterator keysIterator = _keys.iterator();
        LicenseKey licenseKeyContainer;
        String keyDescription;
        String keyCountInformation;
        Map keyInformationMap = new LinkedHashMap<>(_keys.size());
        int rowDescriptionCount = 0;
        while (keysIterator.hasNext())
        {
            licenseKeyContainer = (LicenseKey) keysIterator.next();
            keyDescription = LicenseUtils.getLicenseKeyDescription(licenseKeyContainer);
            keyCountInformation = LicenseUtils
                .getConcurrentLicenseKeyCountInformation(licenseKeyContainer);
            // The running number keeps entries with equal descriptions from overwriting each other
            // in the map, for example "1. X" and "2. X". LinkedHashMap keeps the _keys order.
            rowDescriptionCount += 1;
            keyInformationMap.put(rowDescriptionCount + ". " + keyDescription, keyCountInformation);
        }

        String[] keyValueList = Strings.getPaddedKeyValueList(keyInformationMap, '.', false, false);
        return keyValueList;
    }


}
