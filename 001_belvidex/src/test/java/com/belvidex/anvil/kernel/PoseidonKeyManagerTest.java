/*
 * Tests PoseidonKeyManager over two temporary folders, a configuration ring and an installation
 * ring, using keys built by TestKeys. Each test gets its manager from manager(), which attaches a
 * listener that logs keyAdded, keyWillBeRemoved and keyIsRemoved as strings in _events, so a test
 * can assert the order and index of notifications. setUp empties the startups-left map in
 * CustomerProperties before each test, so counts stored by one test cannot show up in another. The
 * ring the manager saves is read back from license-keys.txt in the config folder and compared with
 * the keys' RSA texts joined by SEPARATOR.
 */
package com.belvidex.anvil.kernel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.Strings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * PoseidonKeyManager over a configuration and an installation directory.
 */
public class PoseidonKeyManagerTest {

    /**
     * Sixty dashes. The saved ring is expected to join key texts with exactly this line, so it has
     * to match what the manager writes.
     */
    private static final String SEPARATOR = Strings.repeat('-', 60);

    /**
     * Edition bit mask given to key(), so the keys match the PE edition of TestKeys.POSEIDON_PE.
     */
    private static final long PE = ProductEditionImpl.PE.getBitMask();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private File _config;

    private File _install;

    /**
     * Filled by the listener from manager() with strings such as "added 0", in notification order.
     * It is shared by every manager a test creates.
     */
    private final List _events = new ArrayList();

    @Before
    public void setUp() throws IOException {
        // Emptying the shared startups-left map keeps counts stored by other tests from affecting
        // the assertions on key ids here.
        TestKeys.init();
        CustomerProperties.setStartupsLeft(new HashMap());
        // Fresh folders for each test. The manager reads and writes license-keys.txt in them.
        _config = folder.newFolder("config");
        _install = folder.newFolder("install");
    }

    /**
     * Builds a manager for Poseidon PE over both folders and registers the listener that logs
     * every notification into _events.
     */
    private PoseidonKeyManager manager() throws LicenseException {
        PoseidonKeyManager manager = new PoseidonKeyManager(_config.getPath(), _install.getPath(),
                TestKeys.POSEIDON_PE);
        manager.addListener(new KeyManager.KeyManagerListener() {
            public void keyAdded(int index) {
                _events.add("added " + index);
            }

            public void keyWillBeRemoved(int index) {
                _events.add("will " + index);
            }

            public void keyIsRemoved(int index) {
                _events.add("removed " + index);
            }
        });
        return manager;
    }

    /**
     * Every key here is a Poseidon 8 PE key. Only type, database id and extra tags vary, and
     * TestKeys sets its RSA text to "key" + dbId.
     */
    private static LicenseKey key(KeyType type, long dbId, LicenseTag[] tags) throws LicenseException {
        return TestKeys.poseidonKey(type, dbId, PE, tags);
    }

    /**
     * Reads the whole config ring as US-ASCII. It throws if the manager has not written the file
     * yet.
     */
    private String ring() throws IOException {
        return new String(Files.readAllBytes(new File(_config, "license-keys.txt").toPath()), StandardCharsets.US_ASCII);
    }

    @Test
    public void ringsWhoseTextDoesNotDecryptAreRefused() throws Exception {
        File configRing = new File(_config, "license-keys.txt");
        // Puts text that the cipher cannot open into the config ring, including a separator line.
        // Other undecryptable text goes into the install ring.
        Files.write(configRing.toPath(), ("bm8ga2V5" + SEPARATOR + "\nAAAA\n").getBytes(StandardCharsets.US_ASCII));
        Files.write(new File(_install, "license-keys.txt").toPath(), "c29tZXRoaW5n".getBytes(StandardCharsets.US_ASCII));
        try {
            // Reading the ring directly must raise LicenseException rather than return an empty
            // result.
            KeyManagerImpl.readKeyRing(LicenseCipherClient.getInstance(), configRing);
            fail();
        } catch (LicenseException expected) {
            // expected
        }
        // A manager built over the same folders still starts, but with no keys, so unreadable
        // rings are refused without breaking construction.
        assertEquals(0, manager().size());
    }

    /** The rings are read key by key as addKeyImpl(key, false, false, ignoreVersion). */
    @Test
    public void ringsMergeByTheBetterKey() throws Exception {
        LicenseKey valid = key(KeyType.FINAL, 1, new LicenseTag[0]);
        LicenseKey expired = key(KeyType.FINAL, 2, new LicenseTag[] {TestKeys.expires(-1)});

        PoseidonKeyManager manager = manager();
        // The valid key is taken with the last flag set. The expired key, offered afterwards
        // without that flag, is refused, which leaves size 1.
        assertTrue(manager.addKeyImpl(valid, false, false, true));
        assertFalse(manager.addKeyImpl(expired, false, false, false));
        assertEquals(1, manager.size());

        manager.removeAllKeys();
        // In the reverse order both keys are taken. The valid key still ends up at index 0, ahead
        // of the expired one.
        assertTrue(manager.addKeyImpl(expired, false, false, true));
        assertTrue(manager.addKeyImpl(valid, false, false, false));
        assertEquals(2, manager.size());
        assertSame(valid, manager.getKey(0));
    }

    @Test
    public void addReplacesAnEqualNonFinalKeyAndKeepsAnEqualFinalKey() throws Exception {
        PoseidonKeyManager manager = manager();
        LicenseKey evaluation = key(KeyType.EVALUATION, 1, new LicenseTag[0]);
        LicenseKey otherEvaluation = key(KeyType.EVALUATION, 2, new LicenseTag[0]);
        // The second evaluation key replaces the equal first one. The listener sees this as added
        // 0, will 0, removed 0, added 0.
        assertTrue(manager.addKey(evaluation));
        assertTrue(manager.addKey(otherEvaluation));
        assertEquals(1, manager.size());
        assertSame(otherEvaluation, manager.getKey(0));
        assertEquals("[added 0, will 0, removed 0, added 0]", _events.toString());

        LicenseKey finalKey = key(KeyType.FINAL, 3, new LicenseTag[0]);
        // Final keys are kept side by side, so the two final keys join the evaluation key and the
        // size becomes 3.
        manager.addKeys(new LicenseKey[] {finalKey, key(KeyType.FINAL, 4, new LicenseTag[0])});
        assertEquals(3, manager.size());
        assertTrue(manager.containsKey(finalKey));
        // a key without RSA text is not taken
        assertFalse(manager.addKey(new LicenseKey(KeyType.FINAL)));
        assertEquals(3, manager.size());
        // with removal of the superseded key, as offered to tests, a better key replaces
        assertTrue(manager.addKeyImpl_TEST_ONLY(key(KeyType.FINAL, 5, new LicenseTag[0]), true, false));
        assertFalse(manager.containsKey(otherEvaluation));
    }

    @Test
    public void removeKeysAndSaveTheRing() throws Exception {
        PoseidonKeyManager manager = manager();
        // The startups-left tags of 5 and 2 let the test check that adding a key mirrors its count
        // into CustomerProperties under its database id.
        LicenseKey first = key(KeyType.EVALUATION, 11, new LicenseTag[] {new TagStartupsLeft(5)});
        LicenseKey second = key(KeyType.FINAL, 12, new LicenseTag[0]);
        LicenseKey third = TestKeys.poseidonKey(KeyType.EVALUATION, 13, ProductEditionImpl.SE.getBitMask(),
                new LicenseTag[] {new TagStartupsLeft(2)});
        manager.addKeys(new LicenseKey[] {first, second, third});
        // The ring lists key texts in the manager's order, 13, 12, 11, which is the reverse of the
        // order they were added.
        assertEquals("key13" + SEPARATOR + "key12" + SEPARATOR + "key11", ring());
        assertEquals(Long.valueOf(5), CustomerProperties.getStartupsLeft().get(Long.valueOf(11)));

        _events.clear();
        // first sits at index 2, so removing it notifies will 2 and then removed 2. It also drops
        // the stored count for id 11.
        manager.removeKey(first);
        assertEquals("[will 2, removed 2]", _events.toString());
        assertEquals("key13" + SEPARATOR + "key12", ring());
        assertFalse(CustomerProperties.getStartupsLeft().containsKey(Long.valueOf(11)));

        manager.removeKeys(new LicenseKey[] {second});
        assertEquals("key13", ring());
        // Removing every key still saves the ring, as an empty file rather than a missing one, so
        // ring() can read it.
        manager.removeAllKeys();
        assertEquals("", ring());
        assertEquals(0, manager.size());
        // remove all keeps the startups left
        assertTrue(CustomerProperties.getStartupsLeft().containsKey(Long.valueOf(13)));
    }

    @Test
    public void validityQueries() throws Exception {
        PoseidonKeyManager manager = manager();
        // The PE license data that isLicensed checks the keys against.
        LicenseData data = LicenseKeys.getPersonalizedLicenseData(TestKeys.POSEIDON_PE);
        LicenseKey expiredFinal = key(KeyType.FINAL, 21, new LicenseTag[] {TestKeys.expires(-2)});
        LicenseKey evaluation = key(KeyType.EVALUATION, 22, new LicenseTag[] {TestKeys.expires(-1),
                new TagStartupsLeft(4)});
        LicenseKey otherEdition = TestKeys.poseidonKey(KeyType.FINAL, 23, ProductEditionImpl.SE.getBitMask(),
                new LicenseTag[0]);
        // None of these keys licenses PE: the final key is expired, the evaluation key is expired,
        // and the third is an SE key.
        manager.addKeys(new LicenseKey[] {expiredFinal, evaluation, otherEdition});

        assertFalse(manager.isLicensed(data));
        assertTrue(manager.hasExpiredFinalKey());
        assertArrayEquals(new LicenseKey[] {evaluation}, manager.getEvaluationKeys());
        // With no valid final key, the evaluation key becomes the master key. Its 4 startups left
        // keep hasStartupsLeft true.
        assertSame(evaluation, manager.getMasterLicenseKey(TestKeys.POSEIDON_PE));
        assertTrue(manager.hasStartupsLeft(TestKeys.POSEIDON_PE));
        assertFalse(manager.hasAnySerialNumber());

        LicenseKey valid = key(KeyType.FINAL, 24, new LicenseTag[] {TestKeys.expires(30)});
        // A final PE key that expires in 30 days makes the product licensed and replaces the
        // evaluation key as the master key.
        manager.addKey(valid);
        assertTrue(manager.isLicensed(data));
        assertSame(valid, manager.getMasterLicenseKey(TestKeys.POSEIDON_PE));
    }

    /** Every validity query asks for this machine's identity; the name service names a known address. */
    @Test
    public void machineIdentityIsReadOnThisJdk() {
        // Resolving the loopback address through the name service must give the name localhost.
        assertEquals("localhost", LicenseUtils.getFullyQualifiedHostnameFromNameService(
                java.net.InetAddress.getLoopbackAddress()));
        // Machine must report a non-empty IP address on the host running the test.
        assertTrue(new Machine().getIp().length() > 0);
    }
}
