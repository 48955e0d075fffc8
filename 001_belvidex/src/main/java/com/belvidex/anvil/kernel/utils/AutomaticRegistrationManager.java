package com.belvidex.anvil.kernel.utils;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.RegistrationTask;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.locksmith.client.LicenseKeys;

import java.io.IOException;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Registers the registerable keys of the product silently (without dialogs), for the saved
 * application user, and puts each final key that the registration service returns in place of the
 * key it registers. Update and upgrade keys are left to the registration wizard, which asks for
 * the proof of the earlier license.
 */
public class AutomaticRegistrationManager
{
    private static final Logger LOGGER = Logger.getLogger( "com.belvidex.anvil.kernel.utils.AutomaticRegistrationManager" );

    private final KeyManager _keyManager;

    private final ProductImpl _product;

    public AutomaticRegistrationManager( KeyManager keyManager, ProductImpl product )
    {
        _keyManager = keyManager;
        _product = product;
    }

    /**
     * @param extraTags license tags added to the registration data of every key
     */
    public void startAutomaticRegistration( Collection extraTags )
    {
        if ( !LicenseKeys.checkSavedCustomerCompletion() )
        {
            return;
        }
        LicenseKey[] keys = new LicenseKey[_keyManager.size()];
        for ( int i = 0; i < keys.length; i++ )
        {
            keys[i] = _keyManager.getKey( i );
        }
        for ( int i = 0; i < keys.length; i++ )
        {
            LicenseKey key = keys[i];
            if ( key.isRegisterable() && key.isValidForApplication( _product ) && !LicenseUtils.isUpdateOrUpgradeKey( key ) )
            {
                register( key, extraTags );
            }
        }
    }

    private void register( LicenseKey key, Collection extraTags )
    {
        try
        {
            String registrationData = LicenseUtils.getAsciiRegistrationData( key, _product, extraTags );
            RegistrationTask task = new RegistrationTask( registrationData, null );
            task.run();
            LicenseKey finalKey = task.getFinalKey();
            if ( finalKey == null )
            {
                LOGGER.info( "Automatic registration got no key: " + task.getResultMessage() );
                return;
            }
            _keyManager.addKey( finalKey );
            _keyManager.removeKey( key );
        }
        catch ( LicenseException e )
        {
            LOGGER.error( "Automatic registration failed", e );
        }
        catch ( IOException e )
        {
            LOGGER.error( "Automatic registration failed", e );
        }
    }
}
