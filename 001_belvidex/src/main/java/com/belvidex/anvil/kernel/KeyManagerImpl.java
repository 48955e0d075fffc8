package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipher;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.anvil.kernel.utils.StartupsLeftSynchronizer;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Files;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.poseidon.util.Strings;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The basic implementation for a KeyManager. It saves and deletes keys. A
 * concrete implementation has to define methods to retrieve keys and key infos.
 *
 */
public abstract class KeyManagerImpl implements KeyManager
{
    /**
     * Logger of this class
     */
    private static final ILogger LOGGER = LoggerRegistry.getLogger( "com.belvidex.anvil.kernel.KeyManagerImpl" );

    /**
     * name of the license file. This file is saved in an
     * application-directory.
     */
    protected static final String SINGLE_USER_LICENSE_FILE_NAME = "license-keys.txt";

    /**
     * name of the concurreny floating key ring
     */
    protected static final String CONCURRENT_LICENSE_RING_FILE_NAME = "floating-license-keys2.txt";

    /**
     * the directory where the configuration file is located
     */
    protected String _configurationDirectory;

    /**
     * internal list of keys
     */
    protected List _keys = CollectionFactory.createArrayList();

    /**
     * lisenters for key manager events
     */
    protected List _listeners = CollectionFactory.createArrayList();

    /**
     * used for decrypting license files.
     */
    protected static LicenseCipher _licenseCipher;

    /**
     * The key serperator of a license key ring file
     */
    private static final String KEY_SEPERATOR_TEXT = Strings.repeat( '-', 60 );

    /**
     * a random id for debugging reasons
     */
    protected int _randomDebugId = new Double( Math.random() * 1000 ).intValue();


    /**
     * For subclassing only
     */
    public KeyManagerImpl()
    {
    }


    /**
     * Constructor.
     * 
     * @param configurationDirectory
     *            the directory where the configuration files are located in
     * @param licenseCipher
     *            the cipher used for encrypting and decrypting the key files
     */
    public KeyManagerImpl( String configurationDirectory, LicenseCipher licenseCipher )
    {
        _configurationDirectory = configurationDirectory;

        // Empty debug lines frame the message so it stands out in the log.
        LOGGER.debug( "" );
        LOGGER.debug( getLogPrefix() + "Configuration directory of Key Manager is " + _configurationDirectory );
        LOGGER.debug( "" );

        // The cipher field is static, so each constructed manager replaces the cipher that every
        // instance uses when reading its ring in readAndAddKeysFromDirectory.
        _licenseCipher = licenseCipher;
    }


    /**
     * This method has to be overwritten by a concrete implementation which may
     * need to restore information from other applications or dicrectories.
     * 
     * @throws IOException
     * @throws LicenseException
     */
    public void restoreCeKey() throws IOException, LicenseException
    {
        // nothing to do here
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.belvidex.anvil.kernel.KeyManager#getConfigurationDirectory()
     */
    public String getConfigurationDirectory()
    {
        return _configurationDirectory;
    }


    /**
     * @return returns the names of all license file names (ring names)
     */
    public static String[] getAllLicensesFileNames()
    {
        // A new array is built on each call, so callers may change it without affecting later
        // calls.
        String[] licenseFileNames = new String[] {SINGLE_USER_LICENSE_FILE_NAME, CONCURRENT_LICENSE_RING_FILE_NAME };

        return licenseFileNames;
    }


    /**
     * Returns the file name of the UserLicense file (currently
     * "license-keys.txt").
     * 
     * @return file name
     */
    public static String getSingleUserLicenseFileName()
    {
        return SINGLE_USER_LICENSE_FILE_NAME;
    }


    /**
     * Reads a key ring from a file.
     * 
     * @param licenseCipher
     *            cipher that is used for decrypting the file
     * @param file
     *            the file to read from
     * @return array of {@link LicenseKey}
     * @throws IOException
     * @throws LicenseException
     */
    public static LicenseKey[] readKeyRing( LicenseCipher licenseCipher, File file ) throws IOException,
            LicenseException
    {
        List keys = CollectionFactory.createArrayList();

        // read license file
        if( file.exists() )
        {
            // A missing file is not an error; the result is then an empty array.
            byte[] keysBytes = Files.readFile( file );
            // The ring is stored as ASCII text, so bytes are turned into a string one byte per
            // character.
            String keysString = Strings.createStringFromAsciiBytes( keysBytes );
            keys = tokenizeKeyStringToKeys( licenseCipher, keysString );
        }

        LicenseKey[] result = (LicenseKey[])keys.toArray( new LicenseKey[keys.size()] );
        return result;
    }


    /**
     * Tokenizes a String with the known key seperators and returns a list of
     * {@link LicenseKey} items.
     * 
     * @param licenseCipher
     *            the cipher for decrypting the keys
     * @param keysString
     *            the string to parse
     * @return a list of {@link LicenseKey} items
     * @throws LicenseException
     */
    protected static List tokenizeKeyStringToKeys( LicenseCipher licenseCipher, String keysString )
            throws LicenseException
    {
        List keys = CollectionFactory.createArrayList();

        // tokenize and create key items
        StringTokenizer keyTokenizer = new StringTokenizer( keysString, KEY_SEPERATOR_TEXT );
        while( keyTokenizer.hasMoreTokens() )
        {
            // Trimming drops line breaks around separators; empty tokens from doubled separators
            // or blank lines are skipped.
            String asciiKey = keyTokenizer.nextToken().trim();
            if( !Strings.isEmpty( asciiKey ) )
            {
                // A single key that fails to decrypt throws and discards the whole ring, including
                // keys already decrypted.
                LicenseKey key = licenseCipher.decryptRsa( asciiKey );
                keys.add( key );
            }
        }

        return keys;
    }


    /**
     * Helper method to save an array of keys to a key file
     * 
     * @param licenseKeyFile
     *            the key file for the key ring
     * @param licenseKeys
     *            an array of key items
     */
    private void saveKeyRing( File licenseKeyFile, LicenseKey[] licenseKeys ) throws IOException
    {
        File licenseKeyDirectory = licenseKeyFile.getParentFile();

        // The text is built before the file is touched, so a key without encrypted text never
        // leaves a half-created file behind.
        String asciiKeys = createLicenseKeyFileEntry( licenseKeys );

        // create license key file
        if( !licenseKeyFile.exists() )
        {
            // Parent directories are created only when the file is missing; the result of mkdirs
            // and createNewFile is not checked, so a failure shows up at the write.
            licenseKeyDirectory.mkdirs();
            LOGGER.info( getLogPrefix() + " Creating new license-key-file at " + licenseKeyFile.getAbsolutePath() );
            licenseKeyFile.createNewFile();
        }

        // write license string to file
        byte[] keysBytes = Strings.getAsciiBytes( asciiKeys );

        try
        {
            Files.writeFile( licenseKeyFile, keysBytes );
        }
        catch( IOException e )
        {
            LOGGER.error( getLogPrefix() + " Error while saving license-keys to " + licenseKeyFile.getAbsolutePath(), e );
            // Rethrown after logging so saveKeys can pass the IOException on to its caller.
            throw e;
        }
    }


    /**
     * Joins the encrypted texts of the given keys with the key seperator.
     * Keys without encrypted text are skipped.
     * 
     * @param licenseKeys
     * @return the text to be written to a key ring file
     */
    private static String createLicenseKeyFileEntry( LicenseKey[] licenseKeys )
    {
        // create seperator of key entries in file
        String nextSeparator = "";

        // parse keys to a string that may be saved to a file
        StringBuffer asciiKeysBuffer = new StringBuffer();
        for( int keyIndex = 0; keyIndex < licenseKeys.length; keyIndex++ )
        {
            // The separator is appended even for a skipped key, so keys [A, unencrypted, B] give
            // "A" + separator + separator + "B"; the reader skips the empty token and gets [A, B]
            // back.
            asciiKeysBuffer.append( nextSeparator );

            LicenseKey key = licenseKeys[keyIndex];
            String rsaAscii = key.getRsaAscii();
            if( Strings.isEmpty( rsaAscii ) )
            {
                // Such a key is left out of the file and is gone after the next load.
                LOGGER.error( " Cannot save key that is not encrypted by server!" );
            }
            else
            {
                asciiKeysBuffer.append( rsaAscii );
                nextSeparator = KEY_SEPERATOR_TEXT;
            }
        }

        String asciiKeys = new String( asciiKeysBuffer );
        return asciiKeys;
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.belvidex.anvil.kernel.KeyManager#getKey(int)
     */
    public LicenseKey getKey( int index )
    {
        int sizeOfKeys = _keys.size();
        // Out-of-range indexes give null instead of an exception.
        if( index < 0 || index >= sizeOfKeys )
        {
            return null;
        }
        else
        {
            return (LicenseKey)_keys.get( index );
        }
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.belvidex.anvil.kernel.KeyManager#removeKey(com.belvidex.anvil.kernel.keymodel.LicenseKey)
     */
    public void removeKey( LicenseKey key ) throws IOException
    {
        removeKeyImpl( key );
        // The whole ring is rewritten even when the key was not present.
        saveKeys();
    }


    /*
     * (non-Javadoc)
     * 
     * @see com.belvidex.anvil.kernel.KeyManager#removeKeys(com.belvidex.anvil.kernel.keymodel.LicenseKey[])
     */
    public void removeKeys( LicenseKey[] keys ) throws IOException
    {
        // All keys are removed first and the ring is written once at the end.
        for( int keyIndex = 0; keyIndex < keys.length; keyIndex++ )
        {
            removeKeyImpl( keys[keyIndex] );
        }
        saveKeys();
    }


    /**
     * removes key (hook method for subclasses)
     * 
     * @param key
     */
    protected void removeKeyImpl( LicenseKey key )
    {
        int sizeBefore = _keys.size();

        // Lookup uses equals; remove(key) below drops the first equal element, which is the one at
        // this index.
        int index = _keys.indexOf( key );
        boolean sucessfullyRemovedKey = false;

        if( index >= 0 )
        {
            // fire event
            fireEventKeyWillBeRemoved( index );

            // remove key from internal list
            sucessfullyRemovedKey = _keys.remove( key );

            // remove from startups left list
            removeStartupsLeft( key );

            // The index reported is the position the key had before removal.
            fireEventKeyIsRemoved( index );
        }

        LOGGER.debug( "" );
        LOGGER.debug( getLogPrefix() + " Key Manager removes key: " + key + " from index: " + index
                + " internal list with size before: " + sizeBefore + ". Sucessful? " + sucessfullyRemovedKey );
        LOGGER.debug( "" );
    }


    /**
     * Remove key from startups-left synchronizer file.
     * 
     * @param key
     */
    protected void removeStartupsLeft( LicenseKey key )
    {
        StartupsLeftSynchronizer.removeStartupsLeft( key );
    }


    /**
     * fire event
     * 
     * @param index
     */
    private void fireEventKeyAdded( int index )
    {

        // Listeners are called in the order they were added; an exception from one stops the rest
        // and reaches the caller.
        Iterator listenerIterator = _listeners.iterator();
        while( listenerIterator.hasNext() )
        {
            KeyManager.KeyManagerListener listener = (KeyManager.KeyManagerListener)listenerIterator.next();
            listener.keyAdded( index );
        }
    }


    /**
     * fire event
     * 
     * @param index
     */
    private void fireEventKeyWillBeRemoved( int index )
    {
        Iterator listenerIterator = _listeners.iterator();
        while( listenerIterator.hasNext() )
        {
            KeyManager.KeyManagerListener listener = (KeyManager.KeyManagerListener)listenerIterator.next();
            listener.keyWillBeRemoved( index );
        }
    }


    /**
     * fire event
     * 
     * @param index
     */
    private void fireEventKeyIsRemoved( int index )
    {
        Iterator listenerIterator = _listeners.iterator();
        while( listenerIterator.hasNext() )
        {
            KeyManager.KeyManagerListener listener = (KeyManager.KeyManagerListener)listenerIterator.next();
            listener.keyIsRemoved( index );
        }
    }


    /**
     * @return Returns the name of the license ring file (or access key file).
     *         For example: "license-keys.txt" or
     *         "floating-license-keys2.txt".
     */
    public abstract String getLicenseKeyRingFileName();


    /**
     * saves keys to disk.
     * 
     * @throws IOException
     */
    protected void saveKeysImpl() throws IOException
    {
        // The ring file is the subclass's ring name inside the configuration directory.
        String licenseKeyRingFileName = getLicenseKeyRingFileName();
        File keyFile = new File( _configurationDirectory, licenseKeyRingFileName );

        // actual saving
        int size = _keys.size();
        LicenseKey[] licenseKeys = (LicenseKey[])_keys.toArray( new LicenseKey[size] );
        saveKeyRing( keyFile, licenseKeys );
    }


    /**
     * save keys to disk
     * 
     * @throws IOException
     */
    public synchronized void saveKeys() throws IOException
    {
        // Only one save runs at a time per manager. IOExceptions are passed on; any other
        // exception is logged as fatal and ends the JVM with status 0.
        try
        {
            saveKeysImpl();
        }
        catch( IOException e )
        {
            throw e;
        }
        catch( Exception e )
        {
            LOGGER.fatal( getLogPrefix() + " Illegal Key operation: save keys stopped", e );
            // don't know what may happen here
            System.exit( 0 );
        }
    }


    /**
     * @param key
     * @return true, if the keys are contained in internal list
     */
    public boolean containsKey( LicenseKey key )
    {
        boolean containsKey = _keys.contains( key );
        return containsKey;
    }


    /**
     * Does the KeyManager contain a valid key?
     * 
     * @param licenseData
     * @return true if a valid keys is found in the keys
     */
    public boolean isLicensed( LicenseData licenseData )
    {
        // Licensed means at least one key in the list is valid for this data.
        Collection listOfValidLicenseKeys = getListOfValidLicenseKeys( licenseData );

        // return true if list of valid keys is not empty
        return !listOfValidLicenseKeys.isEmpty();
    }


    /**
     * returns the first valid license key
     * 
     * @param licenseData
     * @return {@link LicenseKey} if a valid key is in list
     */
    public LicenseKey getFirstValidLicenseKey( LicenseData licenseData )
    {
        Collection listOfValidLicenseKeys = getListOfValidLicenseKeys( licenseData );

        if( !listOfValidLicenseKeys.isEmpty() )
        {
            // List order counts: addKeyImpl inserts at the front, so the most recently added valid
            // key is returned.
            LicenseKey firstValidLicenseKey = (LicenseKey)listOfValidLicenseKeys.iterator().next();
            return firstValidLicenseKey;
        }
        else
        {
            return null;
        }
    }


    /**
     * Returns a key that describes the capability of a whole application
     * session. This is the first key valid for the personalized license data
     * of the given product.
     * <p>
     * If no such key is present, the key valid for the product with the most
     * startups left is selected.
     * </p>
     * 
     * @param application
     * @return the first valid key, or else the key with the most startups
     *         left (else NULL)
     */
    public LicenseKey getMasterLicenseKey( ProductImpl application )
    {
        LicenseData licenseData = LicenseKeys.getPersonalizedLicenseData( application );

        LicenseKey firstValidLicenseKey = getFirstValidLicenseKey( licenseData );
        if( firstValidLicenseKey != null )
            return firstValidLicenseKey;
        else
        {
            Collection keys = getKeys( application );
            LicenseKey masterLicenseKey = null;
            // Starting at 0 with a strict comparison means keys with zero or negative startups
            // left are never chosen and ties keep the earlier key; startups [3, 5, 5] select the
            // second key. Null is returned when no key has a positive count.
            long maxStartupsLeft = 0;
            for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
            {
                LicenseKey licenseKey = (LicenseKey)iterator.next();
                long startupsLeft = LicenseUtils.getStartupsLeft( licenseKey );
                if( startupsLeft > maxStartupsLeft )
                {
                    maxStartupsLeft = startupsLeft;
                    masterLicenseKey = licenseKey;
                }
            }
            return masterLicenseKey;
        }
    }


    /**
     * Returns a list of valid keys for given license data.
     * 
     * @param licenseData
     * @return list of valid license keys
     */
    public Collection getListOfValidLicenseKeys( LicenseData licenseData )
    {
        List validLicenseKeys = CollectionFactory.createArrayList();

        // Result keeps the order of the internal list.
        for( int keyIndex = 0; keyIndex < _keys.size(); keyIndex++ )
        {
            LicenseKey key = (LicenseKey)_keys.get( keyIndex );
            boolean keyIsValid = key.isValidFor( licenseData );
            if( keyIsValid )
            {
                validLicenseKeys.add( key );
            }
        }
        return validLicenseKeys;
    }


    /**
     * Returns the first rent key that is invalid for given license data. If
     * there are no rent keys invalid or no rent keys at all, NULL would be
     * returned.
     * 
     * @param licenseData
     * @return the first invalid rent key or NULL if no invalid rent key has
     *         found or no rent key at all
     */
    public LicenseKey getFirstInvalidRentKey( LicenseData licenseData )
    {
        List listOfInvalidrentKeys = getListOfInvalidRentKeys( licenseData );
        // The first invalid rent key in list order, so the newest one.
        return (LicenseKey)( listOfInvalidrentKeys.isEmpty() ? null : listOfInvalidrentKeys.get( 0 ) );
    }


    /**
     * Returns all invalid Unlimited Rent Keys for a given License data
     * 
     * @param licenseData
     * @return
     */
    public List getListOfInvalidUnlimitedRentKeys( LicenseData licenseData )
    {
        return getListOfInvalidRentKeys( licenseData, true );
    }


    /**
     * Returns all invalid Rent Keys for a given License data
     * 
     * @param licenseData
     * @return
     */
    public List getListOfInvalidRentKeys( LicenseData licenseData )
    {
        return getListOfInvalidRentKeys( licenseData, false );
    }


    /**
     * Returns all invalid Rent Keys for a given License data
     * 
     * @param licenseData
     * @param onlyUnlimitedRentLicense
     * @return
     */
    private List getListOfInvalidRentKeys( LicenseData licenseData, boolean onlyUnlimitedRentLicense )
    {
        List keys = CollectionFactory.createArrayList();

        for( int keyIndex = 0; keyIndex < _keys.size(); keyIndex++ )
        {
            LicenseKey key = (LicenseKey)_keys.get( keyIndex );
            boolean isRentLicense;
            // The unlimited check narrows the result to unlimited rent keys; otherwise any rent
            // key counts.
            if( onlyUnlimitedRentLicense )
                isRentLicense = LicenseUtils.isUnlimitedRentLicense( key );
            else
                isRentLicense = LicenseUtils.isRentLicense( key );
            if( isRentLicense && !key.isValidFor( licenseData ) )
            {
                keys.add( key );
            }
        }
        return keys;
    }


    /**
     * @return Returns an array of all SERIAL NUMBER keys of this ring
     */
    private LicenseKey[] getSerialNumbers()
    {
        Collection keys = CollectionFactory.createArrayList();

        for( int keyIndex = 0; keyIndex < _keys.size(); keyIndex++ )
        {
            LicenseKey key = (LicenseKey)_keys.get( keyIndex );
            boolean keyIsSerialNumber = isSerialNumber( key );
            if( keyIsSerialNumber )
            {
                keys.add( key );
            }
        }
        return (LicenseKey[])keys.toArray( new LicenseKey[keys.size()] );
    }


    /**
     * @param key
     * @return Returns true if the given key is a SERIAL NUMBER 
     */
    protected boolean isSerialNumber( LicenseKey key )
    {
        // KeyType constants are compared by identity.
        return key.getType() == KeyType.SERIAL_NUMBER;
    }


    /**
     * Returns an array of evaluation keys
     * 
     * @return array of keys
     */
    public LicenseKey[] getEvaluationKeys()
    {
        Collection keys = CollectionFactory.createArrayList();

        for( int keyIndex = 0; keyIndex < _keys.size(); keyIndex++ )
        {
            LicenseKey key = (LicenseKey)_keys.get( keyIndex );
            if( key.getType() == KeyType.EVALUATION )
            {
                keys.add( key );
            }
        }

        return (LicenseKey[])keys.toArray( new LicenseKey[keys.size()] );
    }


    /**
     * @return Returns true if keys contain at least one SERIAL NUMBER
     */
    public boolean hasAnySerialNumber()
    {
        LicenseKey[] serialNumbers = getSerialNumbers();
        return serialNumbers.length > 0;
    }


    /**
     * Adds a key to the internal key list. implementation defined in
     * subclasses.
     * 
     * @param key
     * @return true, if key added successfully
     */
    protected boolean addKeyImpl( LicenseKey key )
    {
        // Holds the size before the add; it is used only in the log message.
        int index = _keys.size();
        boolean sucessfullyAddedKey = true;
        try
        {
            // add to internal key list
        	_keys.add(0, key);

            // add to startups left file
            synchronizeStartupsLeft( key );

            // fire key added with index 0
            fireEventKeyAdded( 0 );
        }
        catch( Exception e )
        {
            // The try also covers the startups-left sync and the listeners; if either throws, the
            // key stays at index 0 but false is returned.
            sucessfullyAddedKey = false;
        }

        LOGGER.debug( "" );
        LOGGER.debug( getLogPrefix() + " Key Manager adds key: " + key + " to internal list with size before: " + index
                + ". Successful? " + sucessfullyAddedKey );
        LOGGER.debug( "" );

        return sucessfullyAddedKey;
    }


    /**
     * synchronizes the startups-left list with the key
     * 
     * @param key
     */
    protected void synchronizeStartupsLeft( LicenseKey key )
    {
        StartupsLeftSynchronizer.synchronizeStartupsLeft( key );
    }


    /**
     * @return How many keys are in the internal key list?
     */
    public int size()
    {
        return _keys.size();
    }


    /**
     * remove all keys from configuration
     * 
     * @throws IOException
     */
    public void removeAllKeys() throws IOException
    {
        // Clearing fires no listener events and leaves the startups-left entries alone; the ring
        // is then written with no keys.
        _keys.clear();

        LOGGER.debug( "" );
        LOGGER.debug( getLogPrefix() + " Key Manager clears all keys" );
        LOGGER.debug( "" );

        saveKeys();
    }


    /**
     * @return Iterator with keys of this key manager
     */
    public Iterator iterator()
    {
        // Changes made through this iterator go straight to the internal list, with no events and
        // no save.
        return _keys.iterator();
    }


    /**
     * returns a non-modifyable list of keys
     * 
     * @return Unmodifiable list of keys
     */
    public Collection getKeys()
    {
        // A read-only view: it reflects later additions and removals in the manager.
        return Collections.unmodifiableCollection( _keys );
    }


    /**
     * Returns the prefix used for logging. Defined by concrete implementation.
     * 
     * @return prefix description
     */
    public abstract String getLogPrefix();


    /**
     * Reads and adds keys from the key manager keyring directory
     */
    protected void readAndAddKeysFromDirectory()
    {
        // read from application directory
        String licenseKeyRingFileName = getLicenseKeyRingFileName();
        File installationRingFile = new File( _configurationDirectory, licenseKeyRingFileName );

        try
        {
            // A read or decryption failure is only logged, and no keys from this file are added.
            LicenseKey[] keys = readKeyRing( _licenseCipher, installationRingFile );

            // The prefix is written twice in this message.
            LOGGER.info( getLogPrefix() + " " + getLogPrefix() + "Read license-keys from: "
                    + installationRingFile.getAbsolutePath() );

            addKeys( keys );
        }
        catch( Exception e )
        {
            LOGGER.error( getLogPrefix() + " Error while adding keys from license-key file: "
                    + installationRingFile.getAbsolutePath(), e );
        }
    }


    /**
     * A textual representation of this key manager
     */
    public String toString()
    {
        StringBuffer stringBuffer = new StringBuffer();

        for( Iterator keysIterator = _keys.iterator(); keysIterator.hasNext(); )
        {
            LicenseKey licenseKey = (LicenseKey)keysIterator.next();
            appendLicenseKeyStringToBuffer( licenseKey, stringBuffer );

            stringBuffer.append( "\n" );
        }

        return stringBuffer.toString();
    }


    /**
     * appends a literal representation of given key to buffer
     * 
     * @param licenseKey
     * @param stringBuffer
     */
    protected void appendLicenseKeyStringToBuffer( LicenseKey licenseKey, StringBuffer stringBuffer )
    {
        String licenseKeyDescription = LicenseUtils.getLicenseKeyDescription( licenseKey );
        stringBuffer.append( licenseKeyDescription );
    }


    /**
     * @param keyManagerListener
     *            adds a new listener to the key manager. Listeners will be
     *            informed if keys are added, removed or will be removed to and
     *            from key manager
     */
    public void addListener( KeyManagerListener keyManagerListener )
    {
        // A listener already present by equals is not added again, so it is notified once per
        // event.
        if( !_listeners.contains( keyManagerListener ) )
        {
            _listeners.add( keyManagerListener );
        }
    }


    /**
     * @param keyManagerListener
     *            removes a listener from key manager.
     */
    public boolean removeListener( KeyManagerListener keyManagerListener )
    {
        return _listeners.remove( keyManagerListener );
    }


    /**
     * Returns true, if one of the given proveKeys is fullfilling the given
     * UpdateRequirements (same app, same editions, same major version)
     * 
     * @param proveKeys
     * @param upgradeRequirements
     * @return true, if requirements are fullfilled
     */
    public static boolean areKeysAchievingUpdateRequirements( LicenseKey[] proveKeys,
            UpgradeRequirements upgradeRequirements )
    {
        boolean returnValue = false;

        // Stops at the first key that matches; an empty array gives false.
        for( int i = 0; i < proveKeys.length; i++ )
        {
            LicenseKey key = proveKeys[i];

            returnValue = isKeyAchievingUpdateRequirements( key, upgradeRequirements );

            if( returnValue )
            {
                // break, if match found
                return returnValue;
            }
        }

        return returnValue;
    }


    /**
     * Proves if one key is achieving the UpgradeRequirements
     * 
     * @param key
     * @param upgradeRequirements
     * @return
     */
    public static boolean isKeyAchievingUpdateRequirements( LicenseKey key, UpgradeRequirements upgradeRequirements )
    {
        // A container key is judged by the concurrent key inside it, recursively.
        if( key.getType().equals( KeyType.LICENSE_KEY_CONTAINER ) )
        {
            LicenseKey concurrentKey = LicenseUtils.getConcurrentKey( key );
            return isKeyAchievingUpdateRequirements( concurrentKey, upgradeRequirements );
        }

        boolean concurrentLicenseRequired = upgradeRequirements.isConcurrentLicense();

        // Concurrency must match the requirement exactly: a concurrent key fails a non-concurrent
        // requirement and vice versa.
        if( ( concurrentLicenseRequired && !LicenseUtils.isConcurrentLicense( key ) )
                || ( !concurrentLicenseRequired && LicenseUtils.isConcurrentLicense( key ) ) )
        {
            // requirement false
            return false;
        }

        // unbox concurrent license into real key
        if( LicenseUtils.isConcurrentLicense( key ) )
        {
            key = LicenseUtils.getConcurrentKey( key );
        }

        // module related
        String moduleName = LicenseUtils.getModuleName( key );
        // Module keys never satisfy upgrade requirements.
        if( ProductImpl.isModule( moduleName ) )
        {
            return false;
        }

        String productName = upgradeRequirements.getRequiredProductName();
        String editionShortName = upgradeRequirements.getRequiredProductEditionShortName();
        Integer majorVersion = upgradeRequirements.getRequiredApplicationMajorVersion();

        // Only the major version is set, so the key is checked against that major version with no
        // minor or later parts.
        Product product = new ProductImpl( productName, ProductEditionImpl.get( editionShortName ),
                ProductVersion.createProductVersion( majorVersion, null, null, null ) );

        boolean validForApplication = key.isValidForApplication( product );

        // Only these four key types can satisfy the requirements; evaluation and other types
        // always give false.
        boolean isKeyTypeSerialOrFinalKey = key.getType() == KeyType.SERIAL_NUMBER || key.getType() == KeyType.FINAL
                || key.getType() == KeyType.SERVER_CONCURRENT || key.getType() == KeyType.CLIENT_FLOATING;

        if( validForApplication && isKeyTypeSerialOrFinalKey )
        {
            boolean applicationEditionsContainsEdition = LicenseUtils.applicationEditionContainsEditionShort( key,
                    editionShortName );

            return applicationEditionsContainsEdition;
        }

        return false;
    }


    /**
     * Returns true if any key is expired
     * 
     * @return
     */
    public boolean hasExpiredFinalKey()
    {
        boolean hasExpiredFinalKey = false;

        // Every key is checked without stopping early, and any expired key counts, not only FINAL
        // ones.
        for( Iterator iterator = iterator(); iterator.hasNext(); )
        {
            LicenseKey licenseKey = (LicenseKey)iterator.next();

            // check if any key is expired here
            hasExpiredFinalKey |= LicenseUtils.isKeyExpired( licenseKey );
        }

        return hasExpiredFinalKey;
    }


    /**
     * Returns true, if startups-left value of any key is not 0
     * 
     * @param product
     * @return
     */
    public boolean hasStartupsLeft( Product product )
    {
        // get all license keys for given application and version
        Collection keys = getKeys( product );

        for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
        {
            LicenseKey licenseKey = (LicenseKey)iterator.next();

            long startupsLeft = LicenseUtils.getStartupsLeft( licenseKey );

            // Any non-zero count, negative included, counts as having startups left, unlike
            // getMasterLicenseKey, which needs a positive count.
            if( startupsLeft != 0 )
            {
                return true;
            }
        }

        return false;
    }


    /**
     * returns the keys validating the given product and version
     * 
     * @param product
     * @return
     */
    public Collection getKeys( Product product )
    {
        List productLicenseKeys = CollectionFactory.createArrayList();

        for( int keyIndex = 0; keyIndex < _keys.size(); keyIndex++ )
        {
            LicenseKey key = (LicenseKey)_keys.get( keyIndex );
            boolean keyIsValidForApplication = key.isValidForApplication( product );
            if( keyIsValidForApplication )
            {
                productLicenseKeys.add( key );
            }
        }

        // Logged on every call, including each call from getMasterLicenseKey and hasStartupsLeft.
        LOGGER.debug( "number of licenses: " + productLicenseKeys.size() );

        return productLicenseKeys;
    }


    /**
     * @param licenseData
     * @return true, if serial number is valid for current date
     */
    public boolean hasExpiredSerialNumbers( LicenseData licenseData )
    {
        // Returns true as soon as one serial number is valid for the current date; false when
        // there is none or all are outside it.
        Collection keys = getKeys();
        for( Iterator iterator = keys.iterator(); iterator.hasNext(); )
        {
            LicenseKey licenseKey = (LicenseKey)iterator.next();

            boolean isSerialNumber = LicenseUtils.isSerialNumber( licenseKey );

            if( isSerialNumber )
            {
                boolean isValidForCurrentDate = LicenseKeys.isValidForCurrentDate( licenseKey );
                if( isValidForCurrentDate )
                {
                    return true;
                }
            }
        }

        return false;
    }
}
