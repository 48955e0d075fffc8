/*
 * Checks how LicenseCode parses the "##"-separated key texts that the helpers below build, writes
 * keys encrypted to files and reads them back, judges their validity, and decides which of two
 * keys replaces the other. A temporary key's text carries a type, licence type, product, start
 * day, end day, edition and release. A final key's text wraps a whole interim key's text and adds
 * this machine's host and OS name. setUp must run before each test: it initialises TestKeys and
 * saves the application user, whose name and e-mail the final keys here also carry.
 */
package com.belvidex.locksmith.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.poseidon.common.util.CommonUtils;

import java.io.File;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The older key files: their text form, encryption, validity and replacement rules.
 */
public class LicenseCodeTest {

    /**
     * JUnit creates a fresh folder before each test and deletes it afterwards, so the key files
     * never outlive the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Today's number in TestKeys.DAY units. The from and to fields of the key texts use the same
     * unit, so _today - 1 means yesterday.
     */
    private final long _today = System.currentTimeMillis() / TestKeys.DAY;

    @Before
    public void setUp() {
        TestKeys.init();
        // Saved once per test so that the final keys, which name the same user, have an
        // application user to be checked against.
        LicenseKeys.saveApplicationUser(new Customer("Ms", null, "Ada", "Lovelace", null, null, "ada@example.org",
                new PostalAddress("GB")));
    }

    /** A temporary key's text; the build's edition is PE. */
    static String temporary(String type, String licenseType, String product, long from, long to, String line) {
        // Release "8" is the default, so that most keys match the build's major release.
        return temporary(type, licenseType, product, from, to, line, "8");
    }

    /**
     * Joins the fields with "##" in a fixed order. For example, ("EnablingKey", "Evaluation",
     * "PoseidonPE", 5, 9, "PE", "8") gives
     * EnablingKey##Evaluation##PoseidonPE##Y##…##C1##5##9##PE##8. Customer id C1 is the value that
     * keysAreSavedEncryptedAndReadBack reads back.
     */
    public static String temporary(String type, String licenseType, String product, long from, long to, String line,
            String release) {
        return type + "##" + licenseType + "##" + product + "##Y##ada@example.org##R1##MajorRelease##C1##"
                + from + "##" + to + "##" + line + "##" + release;
    }

    private String interim(long to) {
        // The start lies ten days back, so the key is already in force and only the end day
        // decides its validity.
        return temporary("InterimKey", "Interim", "PoseidonPE", _today - 10, to, "PE");
    }

    private String evaluation(long to) {
        return temporary("EnablingKey", "Evaluation", "PoseidonPE", _today - 10, to, "PE");
    }

    /** A final key registered to the application user on this machine. */
    public static String finalKey(String interim) throws Exception {
        // Dots are removed from the host name before it goes into the key text; isValidForMachine
        // is later given another host to reject.
        String host = CommonUtils.removeDots(InetAddress.getLocalHost().getHostName());
        // The complete interim text is embedded, and this is how getInterimKey can later return
        // customer C1. The OS name is upper-cased, matching the "LINUX" form passed to
        // isValidForMachine.
        return "FinalKey##MajorRelease##PoseidonPE##" + interim + "##PlatformInfo##Registration##PoseidonPE##C1##"
                + "127.0.0.1##" + host + "##Ada Lovelace##ada@example.org##1##"
                + System.getProperty("os.name").toUpperCase() + "**1";
    }

    @Test
    public void keysAreSavedEncryptedAndReadBack() throws Exception {
        LicenseCode finalKey = LicenseCode.newLicenseKey(finalKey(interim(0)));
        LicenseCode evaluation = LicenseCode.newLicenseKey(evaluation(_today + 5));
        assertTrue(finalKey instanceof FinalKey);
        assertEquals("C1", finalKey.getInterimKey().getCustomerId());

        File file = folder.newFile("Final.key");
        finalKey.save(file);
        // ISO-8859-1 turns every byte into one char, so any file content can be searched. The
        // product name must not appear in plain text.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1).contains("Poseidon"));
        assertEquals(finalKey, LicenseCode.newLicenseKey(file));

        File both = folder.newFile("keys.key");
        // Several keys in one file come back equal and in the order they were saved.
        LicenseCode.saveLicenseKeys(both, new LicenseCode[] {finalKey, evaluation});
        assertArrayEquals(new LicenseCode[] {finalKey, evaluation}, LicenseCode.newLicenseKeys(both));
    }

    @Test
    public void malformedTextsAndFilesGiveNoKey() throws Exception {
        // A text is rejected for any of these: an extra field, an EnablingKey with licence type
        // Interim, a release kind other than MajorRelease, or an unknown key type.
        assertNull(LicenseCode.newLicenseKey(evaluation(0) + "##extra"));
        assertNull(LicenseCode.newLicenseKey(temporary("EnablingKey", "Interim", "PoseidonPE", 0, 0, "PE")));
        assertNull(LicenseCode.newLicenseKey(evaluation(0).replace("MajorRelease", "Minor")));
        assertNull(LicenseCode.newLicenseKey("NoSuchKey##Evaluation##PoseidonPE"));
        File file = folder.newFile("plain.key");
        // The key text is written unencrypted, and reading it from a file still gives no key.
        Files.write(file.toPath(), evaluation(0).getBytes(StandardCharsets.US_ASCII));
        assertNull(LicenseCode.newLicenseKey(file));
    }

    @Test
    public void validityOfDateUserMachineAndProduct() throws Exception {
        // The end day is inclusive: a key ending today is valid, and one that ended yesterday is
        // not.
        LicenseCode evaluation = LicenseCode.newLicenseKey(evaluation(_today));
        assertTrue(evaluation.isValid());
        assertFalse(LicenseCode.newLicenseKey(evaluation(_today - 1)).isValid());

        // An interim end of 0 still gives a valid final key here.
        LicenseCode finalKey = LicenseCode.newLicenseKey(finalKey(interim(0)));
        assertTrue(finalKey.isValid());
        // The name differs from the saved user only in one letter's case, and the check still
        // fails.
        assertFalse(finalKey.isValidForUser("Ada lovelace", "ada@example.org"));
        assertFalse(finalKey.isValidForMachine("otherhost", "", "LINUX", ""));
        // Key release 8 accepts a product version 8.1 but not 7.
        assertTrue(finalKey.isValidForProduct("PoseidonPE", "PE", "8.1"));
        assertFalse(finalKey.isValidForProduct("PoseidonPE", "PE", "7"));

        // other products accept a licence of a lower edition
        assertTrue(LicenseCode.isCompatibleProductLine("PE", "SE"));
        assertFalse(LicenseCode.isCompatibleProductLine("SE", "PE"));
        // A key for the SE line is not valid for this PE build.
        assertFalse(LicenseCode.newLicenseKey(temporary("EnablingKey", "Evaluation", "PoseidonPE", 0, 0, "SE"))
                .isValidForCurrentApplication());
    }

    @Test
    public void supercedesByValidityThenKind() throws Exception {
        // expiredFinal differs from finalKey only in its interim key ending yesterday.
        LicenseCode finalKey = LicenseCode.newLicenseKey(finalKey(interim(0)));
        LicenseCode expiredFinal = LicenseCode.newLicenseKey(finalKey(interim(_today - 1)));
        LicenseCode evaluation = LicenseCode.newLicenseKey(evaluation(0));
        LicenseCode interim = LicenseCode.newLicenseKey(interim(0));

        // A valid key replaces an expired one whatever their kinds. Among valid keys, final and
        // interim keys replace an evaluation key, and never the other way round.
        assertTrue(evaluation.supercedes(expiredFinal));
        assertFalse(expiredFinal.supercedes(evaluation));
        assertFalse(evaluation.supercedes(finalKey));
        assertTrue(finalKey.supercedes(evaluation));
        assertFalse(evaluation.supercedes(interim));
        assertTrue(interim.supercedes(evaluation));
        // A key for another product never replaces this product's key, even though it is valid by
        // date.
        assertFalse(LicenseCode.newLicenseKey(temporary("EnablingKey", "Evaluation", "PoseidonSE", 0, 0, "PE"))
                .supercedes(evaluation));
    }
}
