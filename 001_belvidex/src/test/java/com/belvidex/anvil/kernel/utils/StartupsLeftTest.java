/*
 * Tests how StartupsLeftSynchronizer keeps each key's startups-left tag in step with a map in
 * CustomerProperties keyed by database id. The map is also stored encrypted in the user
 * configuration. Tests feed keys through PoseidonKeyManager or call synchronizeStartupsLeft
 * directly. One test counts rent keys down with decreaseStartpsLeft and checks when LicenseUtils
 * reports output as restricted. The map is emptied before each test.
 */
package com.belvidex.anvil.kernel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.kernel.CustomerProperties;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.PoseidonKeyManager;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.UserConfigurationKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagRentLicense;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.common.util.crypt.Crypter;
import com.belvidex.locksmith.client.LicenseChecker;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.Base64Codec;

import java.util.HashMap;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The startups left of the keys, mirrored encrypted in the configuration.
 */
public class StartupsLeftTest {

    /**
     * Edition mask for the evaluation keys built by key().
     */
    private static final long PE = ProductEditionImpl.PE.getBitMask();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        TestKeys.init();
        CustomerProperties.setStartupsLeft(new HashMap());
    }

    private static LicenseKey key(long dbId, LicenseTag[] tags) throws LicenseException {
        return TestKeys.poseidonKey(KeyType.EVALUATION, dbId, PE, tags);
    }

    /**
     * Returns null when no count is stored for the id.
     */
    private static Long stored(long dbId) {
        return (Long) CustomerProperties.getStartupsLeft().get(Long.valueOf(dbId));
    }

    private PoseidonKeyManager manager() throws Exception {
        // Two new folders on every call, so each manager starts with empty rings.
        return new PoseidonKeyManager(folder.newFolder().getPath(), folder.newFolder().getPath(), TestKeys.POSEIDON_PE);
    }

    @Test
    public void addingAKeySynchronisesItsCountEncrypted() throws Exception {
        // Adding a key with 5 startups stores 5 under its id, 41.
        manager().addKey(key(41, new LicenseTag[] {new TagStartupsLeft(5)}));
        assertEquals(Long.valueOf(5), stored(41));
        // The configuration entry is Base64 of Crypter output. Decoded and decrypted, it reads
        // id:count, here "41:5", and the id does not show in the raw text.
        String raw = Services.getInstance().getConfiguration().getString(UserConfigurationKeys.KEY_USER_STARTUPS_LEFT);
        assertFalse(raw.contains("41"));
        assertEquals("41:5", Crypter.get().decrypt(Base64Codec.decode(raw)));

        // an expired key cannot raise the stored count, but is lowered to it
        LicenseKey expired = key(41, new LicenseTag[] {TestKeys.expires(-1), new TagStartupsLeft(8)});
        // The stored 5 is below the tag's 8, so the key's tag is lowered to 5 and the stored value
        // stays 5.
        StartupsLeftSynchronizer.synchronizeStartupsLeft(expired);
        assertEquals(5, LicenseUtils.getStartupsLeft(expired));
        assertEquals(Long.valueOf(5), stored(41));
        // a valid key overwrites it
        StartupsLeftSynchronizer.synchronizeStartupsLeft(key(41, new LicenseTag[] {new TagStartupsLeft(9)}));
        assertEquals(Long.valueOf(9), stored(41));
        // a key without the tag gets one
        LicenseKey untagged = key(41, new LicenseTag[0]);
        // With no tag on the key, the stored 9 is written into it as a new tag.
        StartupsLeftSynchronizer.synchronizeStartupsLeft(untagged);
        assertEquals(9, LicenseUtils.getStartupsLeft(untagged));
    }

    @Test
    public void countsOfAKeyExpiredThirtyDaysAgoAreDropped() throws Exception {
        // Both keys expired, 29 and 31 days ago, with 6 startups each. Only the second is past the
        // thirty-day cut.
        LicenseKey recent = key(42, new LicenseTag[] {TestKeys.expires(-29), new TagStartupsLeft(6)});
        LicenseKey old = key(43, new LicenseTag[] {TestKeys.expires(-31), new TagStartupsLeft(6)});
        StartupsLeftSynchronizer.synchronizeStartupsLeft(recent);
        StartupsLeftSynchronizer.synchronizeStartupsLeft(old);
        assertEquals(Long.valueOf(6), stored(42));
        // The count of the older key is stored as 0 rather than removed, and its tag is lowered to
        // 0 as well.
        assertEquals(Long.valueOf(0), stored(43));
        assertEquals(0, LicenseUtils.getStartupsLeft(old));
    }

    @Test
    public void startsCountDownTheBestInvalidRentKeyUntilOutputIsRestricted() throws Exception {
        PoseidonKeyManager manager = manager();
        LicenseKey best = key(44, new LicenseTag[] {TestKeys.expires(-1), new TagRentLicense(false),
                new TagStartupsLeft(2)});
        // another edition mask, so that it does not replace the first key as an equal one
        LicenseKey other = TestKeys.poseidonKey(KeyType.EVALUATION, 45, PE | ProductEditionImpl.SE.getBitMask(),
                new LicenseTag[] {TestKeys.expires(-1), new TagRentLicense(false), new TagStartupsLeft(1)});
        manager.addKeys(new LicenseKey[] {other, best});
        // Four queries are overridden to return false. hasValidApplicationKey is not overridden,
        // and the assertions below show it follows the keys in manager.
        LicenseChecker checker = new LicenseChecker(false, manager, TestKeys.POSEIDON_PE) {
            public boolean licensedAtRuntime() {
                return false;
            }

            public boolean runsAsEvaluation(LicenseData moduleLicenseData) {
                return false;
            }

            public boolean isLicensed(LicenseData licenseData) {
                return false;
            }

            public boolean checkLicenseKeys() {
                return false;
            }
        };

        // One countdown takes best from 2 to 1 and other from 1 to 0, both in the tags and in the
        // store.
        StartupsLeftSynchronizer.decreaseStartpsLeft(TestKeys.POSEIDON_PE);
        assertEquals(1, LicenseUtils.getStartupsLeft(best));
        assertEquals(0, LicenseUtils.getStartupsLeft(other));
        assertEquals(Long.valueOf(1), stored(44));
        assertEquals(Long.valueOf(0), stored(45));
        // While best still has 1 startup, there is no valid application key, yet output is not
        // restricted.
        assertFalse(checker.hasValidApplicationKey(TestKeys.POSEIDON_PE));
        assertFalse(LicenseUtils.isOutputRestricted(TestKeys.POSEIDON_PE));

        // A second countdown takes best to 0, and output becomes restricted.
        StartupsLeftSynchronizer.decreaseStartpsLeft(TestKeys.POSEIDON_PE);
        assertTrue(LicenseUtils.isOutputRestricted(TestKeys.POSEIDON_PE));

        // Adding a valid final PE key gives a valid application key and lifts the restriction.
        manager.addKey(TestKeys.poseidonKey(KeyType.FINAL, 46, PE, new LicenseTag[0]));
        assertTrue(checker.hasValidApplicationKey(TestKeys.POSEIDON_PE));
        assertFalse(LicenseUtils.isOutputRestricted(TestKeys.POSEIDON_PE));
    }
}
