/*
 * Tests how upgrade requirements are read from a serial-number key's TagUpdateRequirements and
 * TagUpdateMajorVersion tags, which keys meet them, and how UpdateKeySearcher looks on disk for a
 * key that does. setUp builds _updateKey, a Poseidon 8 PE serial key that requires a Poseidon PE
 * key. The requirement from LicenseUtils.getUpgradeRequirements is passed to the static checks of
 * KeyManagerImpl. UpdateKeySearcher instead takes the whole update key, a directory and a set of
 * well-known folders. Old keys on disk are written through LicenseCode from key texts built by
 * LicenseCodeTest.
 */
package com.belvidex.anvil.kernel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagApplicationEdition;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationName;
import com.belvidex.anvil.kernel.keymodel.TagModuleName;
import com.belvidex.anvil.kernel.keymodel.TagUpdateMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagUpdateRequirements;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.locksmith.client.LicenseCode;
import com.belvidex.locksmith.client.LicenseCodeTest;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Update and upgrade keys: what they require, and the search for a key that proves it.
 */
public class UpgradeTest {

    /**
     * Edition masks, combined with | to build a key that holds both editions.
     */
    private static final long PE = ProductEditionImpl.PE.getBitMask();

    private static final long SE = ProductEditionImpl.SE.getBitMask();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The update key all tests check against, rebuilt before each test.
     */
    private LicenseKey _updateKey;

    @Before
    public void setUp() throws Exception {
        TestKeys.init();
        _updateKey = TestKeys.poseidonKey(KeyType.SERIAL_NUMBER, 51, PE,
                new LicenseTag[] {new TagUpdateRequirements("Poseidon", "PE")});
    }

    @Test
    public void upgradeRequirementsOfAKey() throws Exception {
        // For the same edition with no explicit major, the required major is one below the key's
        // own major: 8 gives 7. No concurrent license is required.
        UpgradeRequirements update = LicenseUtils.getUpgradeRequirements(_updateKey);
        assertEquals("Poseidon", update.getRequiredProductName());
        assertEquals("PE", update.getRequiredProductEditionShortName());
        assertEquals(Integer.valueOf(7), update.getRequiredApplicationMajorVersion());
        assertFalse(update.isConcurrentLicense());

        LicenseKey explicit = TestKeys.poseidonKey(KeyType.SERIAL_NUMBER, 52, PE,
                new LicenseTag[] {new TagUpdateRequirements("Poseidon", "PE"), new TagUpdateMajorVersion(6)});
        // TagUpdateMajorVersion overrides the derived value, here setting it to 6.
        assertEquals(Integer.valueOf(6), LicenseUtils.getUpgradeRequirements(explicit).getRequiredApplicationMajorVersion());
        // an upgrade from another edition requires the same major version
        LicenseKey upgrade = TestKeys.poseidonKey(KeyType.SERIAL_NUMBER, 53, PE,
                new LicenseTag[] {new TagUpdateRequirements("Poseidon", "SE")});
        assertEquals(Integer.valueOf(8), LicenseUtils.getUpgradeRequirements(upgrade).getRequiredApplicationMajorVersion());
        // A key with no update requirement tags yields null.
        assertNull(LicenseUtils.getUpgradeRequirements(TestKeys.poseidonKey(KeyType.SERIAL_NUMBER, 54, PE,
                new LicenseTag[0])));
    }

    @Test
    public void onlyABoughtKeyOfTheRequiredProductEditionAndMajorQualifies() throws Exception {
        UpgradeRequirements required = LicenseUtils.getUpgradeRequirements(_updateKey);
        // A final key for both PE and SE at major 7 meets the requirement of PE at major 7.
        LicenseKey proof = TestKeys.poseidonKey(KeyType.FINAL, 61, PE | SE, 7, new LicenseTag[0]);
        // Same application, edition and major as the proof key, but the module name is Plugin
        // instead of Poseidon.
        LicenseKey module = TestKeys.key(KeyType.FINAL, 0, 62, 0, "key62", new LicenseTag[] {
                new TagApplicationName("Poseidon"), new TagModuleName("Plugin"), new TagApplicationEdition(PE),
                new TagApplicationMajorVersion(7)});
        // Each of these fails exactly one condition: evaluation type, major 6, SE edition only, or
        // the Plugin module.
        LicenseKey[] others = {TestKeys.poseidonKey(KeyType.EVALUATION, 63, PE, 7, new LicenseTag[0]),
                TestKeys.poseidonKey(KeyType.FINAL, 64, PE, 6, new LicenseTag[0]),
                TestKeys.poseidonKey(KeyType.FINAL, 65, SE, 7, new LicenseTag[0]), module};

        assertTrue(KeyManagerImpl.isKeyAchievingUpdateRequirements(proof, required));
        // None of the others qualifies, so the array check is false. Adding proof after a failing
        // key makes it true.
        assertFalse(KeyManagerImpl.areKeysAchievingUpdateRequirements(others, required));
        assertTrue(KeyManagerImpl.areKeysAchievingUpdateRequirements(new LicenseKey[] {others[0], proof}, required));
        // Setting the concurrent flag in the requirement makes the same proof key fail.
        assertFalse(KeyManagerImpl.isKeyAchievingUpdateRequirements(proof, new UpgradeRequirements("Poseidon",
                "PE", Integer.valueOf(7), true)));
    }

    @Test
    public void searcherFindsAnOlderFinalKeyInADirectory() throws Exception {
        File dir = folder.newFolder("old");
        // Builds an interim PE key text for major 7, turns it into a final key, and saves that as
        // a .key file in the searched directory.
        String interim = LicenseCodeTest.temporary("InterimKey", "Interim", "PoseidonPE", 0, 0, "PE", "7");
        LicenseCode.newLicenseKey(LicenseCodeTest.finalKey(interim)).save(new File(dir, "FinalPoseidonPE.key"));
        File empty = folder.newFolder("empty");
        // The searcher gets the update key, the old directory, and one empty folder as its
        // well-known positions.
        UpdateKeySearcher searcher = new UpdateKeySearcher(_updateKey, dir, new File[] {empty});

        // The directory holds a final PE key of major 7, so the directory search and
        // searchForOldKey both succeed. The empty well-known folder gives nothing.
        assertTrue(searcher.searchForOldKeyInDirectory(dir));
        assertTrue(searcher.searchForOldKey());
        assertFalse(searcher.searchKeyInWellKnownPosition());
    }

    @Test
    public void searcherFindsNoneAmongOtherKeysAndUnreadableRings() throws Exception {
        File dir = folder.newFolder("old");
        // This time the final key is of major 6, one below the requirement.
        String interim = LicenseCodeTest.temporary("InterimKey", "Interim", "PoseidonPE", 0, 0, "PE", "6");
        LicenseCode.newLicenseKey(LicenseCodeTest.finalKey(interim)).save(new File(dir, "FinalPoseidonPE.key"));
        // An interim key of major 7 is not a final key, and it does not qualify either.
        LicenseCode.newLicenseKey(LicenseCodeTest.temporary("InterimKey", "Interim", "PoseidonPE", 0, 0, "PE", "7"))
                .save(new File(dir, "InterimPoseidonPE.key"));
        // A ring that does not decrypt is passed over, and the search ends false rather than
        // throwing.
        Files.write(new File(dir, "license-keys.txt").toPath(), "c29tZXRoaW5n".getBytes(StandardCharsets.US_ASCII));
        // With no well-known folders, the well-known search is false.
        UpdateKeySearcher searcher = new UpdateKeySearcher(_updateKey, dir, new File[0]);

        assertFalse(searcher.searchForOldKeyInDirectory(dir));
        assertFalse(searcher.searchKeyInWellKnownPosition());
        try {
            // A directory that does not exist raises IOException instead of returning false.
            searcher.searchForOldKeyInDirectory(new File(dir, "missing"));
            fail();
        } catch (IOException expected) {
            // expected
        }
    }
}
