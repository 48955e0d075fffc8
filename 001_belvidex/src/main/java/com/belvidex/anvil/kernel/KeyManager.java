package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.poseidon.util.Product;

import java.io.IOException;

/**
 * A store of license keys, kept in a key ring file of a configuration directory. Listeners are
 * told about every key that is added or removed, by its index in the store.
 */
public interface KeyManager
{
    String getConfigurationDirectory();

    /**
     * @return the key at the index, or null if there is none
     */
    LicenseKey getKey( int index );

    int size();

    /**
     * Adds a key and saves the ring.
     * 
     * @return true if the key was added
     */
    boolean addKey( LicenseKey key ) throws IOException, LicenseException;

    void addKeys( LicenseKey[] keys ) throws IOException, LicenseException;

    void removeKey( LicenseKey key ) throws IOException;

    void removeKeys( LicenseKey[] keys ) throws IOException;

    void removeAllKeys() throws IOException;

    /**
     * Restores the key that comes with the free edition, where there is one.
     */
    void restoreCeKey() throws IOException, LicenseException;

    boolean hasExpiredFinalKey();

    boolean hasAnySerialNumber();

    /**
     * @return true if a key is valid for the data
     */
    boolean isLicensed( LicenseData licenseData );

    boolean hasStartupsLeft( Product product );

    LicenseKey[] getEvaluationKeys();

    void addListener( KeyManagerListener keyManagerListener );

    boolean removeListener( KeyManagerListener keyManagerListener );

    /**
     * Told about changes of a key manager's keys.
     */
    interface KeyManagerListener
    {
        /**
         * @param index the index of the new key
         */
        void keyAdded( int index );

        /**
         * @param index the index of the key, which is still held
         */
        void keyWillBeRemoved( int index );

        /**
         * @param index the index the removed key had
         */
        void keyIsRemoved( int index );
    }
}
