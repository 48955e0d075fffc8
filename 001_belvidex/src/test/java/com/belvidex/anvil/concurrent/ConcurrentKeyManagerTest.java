/*
 * Tests ConcurrentKeyManagerImpl over a temporary folder, and the home-folder path lookup of
 * FileBasedConcurrentServerPropertyProvider. setUp builds a fresh server key before each test. The
 * manager tests then check how an empty folder and an unopenable container are answered. The
 * properties test swaps system properties and restores them in finally.
 */
package com.belvidex.anvil.concurrent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentLicenseCount;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.util.properties.FileBasedConcurrentServerPropertyProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The floating license server's key store over a folder, and its properties file. A server key is
 * kept inside a container whose concurrent key must open as an issued key (LicenseCipherClient),
 * so no key built by a test is ever taken.
 */
public class ConcurrentKeyManagerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private LicenseKey _serverKey;

    @Before
    public void setUp() throws Exception {
        TestKeys.init();
        // A server concurrent key for the PE edition's bit mask, tagged with a concurrent count of
        // 2 licenses.
        _serverKey = TestKeys.poseidonKey(KeyType.SERVER_CONCURRENT, 71, ProductEditionImpl.PE.getBitMask(),
                new LicenseTag[] {new TagConcurrentLicenseCount(2)});
        // Gives the key a Base64 text as its RSA ASCII form, not one from an issued key.
        _serverKey.setRsaAscii("c2VydmVyIGtleQ==");
    }

    @Test
    public void emptyFolderLendsNothing() throws Exception {
        ConcurrentKeyManagerImpl manager = new ConcurrentKeyManagerImpl(folder.getRoot().getPath());
        assertEquals(0, manager.size());
        assertArrayEquals(new String[] {"No licenses available."}, manager.getLicenseDescriptions());
        // -1 is the answer for a key the manager does not hold, both for locking a lease one
        // second ahead and for counting free leases.
        assertEquals(-1, manager.lockLeaseLicense(_serverKey, System.currentTimeMillis() + 1000));
        assertEquals(-1, manager.availableLeaseLicenseCount(_serverKey));
        // With nothing held, unlocking fails for a second argument of 0 and of -1 alike.
        assertFalse(manager.unlockLicense(_serverKey, 0));
        assertFalse(manager.unlockLicense(_serverKey, -1));
    }

    @Test
    public void containerWhoseServerKeyDoesNotOpenIsNotTaken() throws Exception {
        LicenseKey container = LicenseUtils.getOrCreateLicenseKeyContainer(_serverKey);
        // The container is written under this name in the manager's folder, so the manager reads
        // it when it is built.
        File ring = new File(folder.getRoot(), "floating-license-keys2.txt");
        Files.write(ring.toPath(), container.getRsaAscii().getBytes(StandardCharsets.US_ASCII));
        // the container itself opens with the floating ring's cipher
        assertEquals(container, ConcurrentLicenseCipherClient.getInstance().decryptRsa(container.getRsaAscii()));

        // The manager is built after the file exists, yet holds nothing, because the server key
        // inside the container does not open as an issued key.
        ConcurrentKeyManagerImpl manager = new ConcurrentKeyManagerImpl(folder.getRoot().getPath());
        assertEquals(0, manager.size());
        assertEquals(-1, manager.lockLeaseLicense(container, System.currentTimeMillis() + 1000));
    }

    @Test
    public void propertiesFileUnderTheHomeFolderIsRead() throws Exception {
        String home = System.getProperty("user.home");
        // Points the home folder at the temporary folder so that "~/" in the property resolves
        // there. The finally block restores it and clears the property, so later tests see neither
        // change.
        System.setProperty("user.home", folder.getRoot().getPath());
        try {
            File file = new File(folder.getRoot(), "floating.properties");
            Files.write(file.toPath(), "port=6262\n".getBytes(StandardCharsets.ISO_8859_1));
            System.setProperty(FileBasedConcurrentServerPropertyProvider.CONFIG_FILENAME, "~/floating.properties");
            // A readable file at the resolved path makes initialize() return true.
            assertTrue(FileBasedConcurrentServerPropertyProvider.initialize());

            System.setProperty(FileBasedConcurrentServerPropertyProvider.CONFIG_FILENAME, "~/missing.properties");
            // A path to a file that does not exist makes it return false.
            assertFalse(FileBasedConcurrentServerPropertyProvider.initialize());
        } finally {
            System.setProperty("user.home", home);
            System.clearProperty(FileBasedConcurrentServerPropertyProvider.CONFIG_FILENAME);
        }
    }
}
