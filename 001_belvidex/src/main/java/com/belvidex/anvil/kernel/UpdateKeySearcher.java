package com.belvidex.anvil.kernel;

import com.belvidex.anvil.concurrent.ConcurrentLicenseCipherClient;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipher;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.locksmith.client.FinalKey;
import com.belvidex.locksmith.client.LicenseCode;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;

/**
 * Looks for an earlier key that an update or upgrade key requires as proof (see
 * LicenseUtils#getUpgradeRequirements): a key of the key rings, or a final key of the older key
 * files (*.key), of the installation and configuration directories or of a chosen directory.
 */
public class UpdateKeySearcher
{
    private static final ILogger LOGGER = LoggerRegistry.getLogger( "com.belvidex.anvil.kernel.UpdateKeySearcher" );

    private final UpgradeRequirements _upgradeRequirements;

    private final File[] _wellKnownDirectories;

    /**
     * @param updateKey the update or upgrade key
     * @param installationDirectory the installation directory
     * @param configurationDirectories the configuration directories of the required edition
     */
    public UpdateKeySearcher( LicenseKey updateKey, File installationDirectory, File[] configurationDirectories )
    {
        _upgradeRequirements = LicenseUtils.getUpgradeRequirements( updateKey );
        _wellKnownDirectories = new File[configurationDirectories.length + 1];
        _wellKnownDirectories[0] = installationDirectory;
        System.arraycopy( configurationDirectories, 0, _wellKnownDirectories, 1, configurationDirectories.length );
    }

    /**
     * @return true if a key ring of the installation or configuration directories holds a proof key
     */
    public boolean searchKeyInWellKnownPosition() throws IOException
    {
        for( int i = 0; i < _wellKnownDirectories.length; i++ )
        {
            if( searchKeyRings( _wellKnownDirectories[i] ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if an older key file of the installation or configuration directories is a
     *         proof key
     */
    public boolean searchForOldKey() throws IOException
    {
        for( int i = 0; i < _wellKnownDirectories.length; i++ )
        {
            if( searchOldKeyFiles( _wellKnownDirectories[i] ) )
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if a key ring or an older key file of the directory holds a proof key
     * @throws IOException if the directory does not exist
     */
    public boolean searchForOldKeyInDirectory( File directory ) throws IOException
    {
        if( !directory.isDirectory() )
        {
            throw new IOException( "\"" + directory + "\" is not a directory." );
        }
        return searchKeyRings( directory ) || searchOldKeyFiles( directory );
    }

    private boolean searchKeyRings( File directory ) throws IOException
    {
        if( _upgradeRequirements == null || directory == null )
        {
            return false;
        }
        String[] ringNames = KeyManagerImpl.getAllLicensesFileNames();
        for( int i = 0; i < ringNames.length; i++ )
        {
            File ringFile = new File( directory, ringNames[i] );
            try
            {
                LicenseCipher cipher = ringNames[i].equals( KeyManagerImpl.getSingleUserLicenseFileName() )
                        ? (LicenseCipher)LicenseCipherClient.getInstance()
                        : ConcurrentLicenseCipherClient.getInstance();
                LicenseKey[] keys = KeyManagerImpl.readKeyRing( cipher, ringFile );
                if( KeyManagerImpl.areKeysAchievingUpdateRequirements( keys, _upgradeRequirements ) )
                {
                    return true;
                }
            }
            catch( LicenseException e )
            {
                LOGGER.info( "Cannot read the key ring " + ringFile.getAbsolutePath(), e );
            }
        }
        return false;
    }

    /**
     * An older final key is a proof key if it is for the required product, edition and major
     * version, and concurrent keys are not required.
     */
    private boolean searchOldKeyFiles( File directory )
    {
        if( _upgradeRequirements == null || directory == null || _upgradeRequirements.isConcurrentLicense() )
        {
            return false;
        }
        File[] keyFiles = directory.listFiles( new FileFilter()
        {
            public boolean accept( File file )
            {
                return file.isFile() && file.getName().endsWith( ".key" );
            }
        } );
        if( keyFiles == null )
        {
            return false;
        }
        String edition = _upgradeRequirements.getRequiredProductEditionShortName();
        String productName = _upgradeRequirements.getRequiredProductName() + edition;
        String release = String.valueOf( _upgradeRequirements.getRequiredApplicationMajorVersion() );
        for( int fileIndex = 0; fileIndex < keyFiles.length; fileIndex++ )
        {
            LicenseCode[] keys = LicenseCode.newLicenseKeys( keyFiles[fileIndex] );
            for( int keyIndex = 0; keyIndex < keys.length; keyIndex++ )
            {
                LicenseCode key = keys[keyIndex];
                if( key instanceof FinalKey && key.isValidForProduct( productName, edition, release ) )
                {
                    return true;
                }
            }
        }
        return false;
    }
}
