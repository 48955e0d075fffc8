/*
 * Tests the ciphers used by the licensing code. The client cipher for issued keys must refuse text
 * it cannot open, and the concurrent server and client ciphers must round-trip a floating
 * container. Crypter must round-trip a string and reject foreign bytes, and registration data
 * built from a serial key must come out encrypted. Each test calls the cipher singletons directly.
 * The registration test first stores a customer through LicenseKeys, which getRegistrationData
 * then reads.
 */
package com.belvidex.anvil.kernel.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvidex.anvil.concurrent.ConcurrentLicenseCipherClient;
import com.belvidex.anvil.concurrent.ConcurrentLicenseCipherServer;
import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.LicenseTagType;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentKey;
import com.belvidex.anvil.kernel.keymodel.TagLentLeaseLicenseMap;
import com.belvidex.anvil.kernel.keymodel.TagSubscribeNewsletter;
import com.belvidex.common.util.crypt.Crypter;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.Base64Codec;

import java.util.Collections;
import java.util.Random;
import java.util.TreeMap;

import org.junit.Test;

/**
 * The ciphers: issued keys do not open without the issuer's private key; the project's own
 * ciphers (floating containers, local data, registration data) work both ways.
 */
public class CipherTest {

    @Test
    public void keyTextThatDoesNotDecryptIsRefused() throws LicenseException {
        // The seeded random block is the same on every run. Together with plain text and an empty
        // string, it makes three inputs that must each raise LicenseException.
        byte[] block = new byte[256];
        new Random(1).nextBytes(block);
        String[] texts = {Base64Codec.encode(block), "no key at all", ""};
        for (int i = 0; i < texts.length; i++) {
            try {
                LicenseCipherClient.getInstance().decryptKeyFromServer(texts[i]);
                fail(texts[i]);
            } catch (LicenseException expected) {
                // expected
            }
        }
    }

    @Test
    public void floatingContainerWithItsLentMapRoundTrips() throws LicenseException {
        // A container key carrying a concurrent key and a lent map from id 0 to a number.
        LicenseKey container = new LicenseKey(KeyType.LICENSE_KEY_CONTAINER);
        container.addTag(new TagConcurrentKey(new byte[] {1, 2, 3}));
        TreeMap lent = new TreeMap();
        lent.put(Long.valueOf(0), Long.valueOf(123456789L));
        container.addTag(new TagLentLeaseLicenseMap(lent));

        // The server encrypts and the client decrypts. The opened key equals the original, and
        // getRsaAscii returns the text it came from.
        String text = ConcurrentLicenseCipherServer.getInstance().encryptLeaseLicense(container);
        LicenseKey opened = ConcurrentLicenseCipherClient.getInstance().decryptRsa(text);
        assertEquals(container, opened);
        assertEquals(lent, LicenseUtils.getLentLeaseLicenseMap(opened));
        assertEquals(text, opened.getRsaAscii());
        // the container cipher is not the cipher of issued keys
        try {
            LicenseCipherClient.getInstance().decryptKeyFromServer(text);
            fail();
        } catch (LicenseException expected) {
            // expected
        }
    }

    @Test
    public void crypterRoundTripsAndRefusesForeignData() {
        // The plain string, with separators and a non-ASCII character, must not appear in the
        // output and must decrypt back exactly.
        byte[] encrypted = Crypter.get().encrypt("12:3;40:0 \u00e4");
        assertFalse(new String(encrypted).contains("12:3"));
        assertEquals("12:3;40:0 \u00e4", Crypter.get().decrypt(encrypted));
        try {
            // Sixteen bytes that are not Crypter output make decrypt raise
            // IllegalArgumentException.
            Crypter.get().decrypt(new byte[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16});
            fail();
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void registrationDataOfASerialCarriesCustomerAndApplicationEncrypted() throws LicenseException {
        TestKeys.init();
        LicenseKey serial = TestKeys.poseidonKey(KeyType.SERIAL_NUMBER, 77, 4, new LicenseTag[0]);
        // Stores the application user whose name and country getRegistrationData puts into the
        // registration key.
        LicenseKeys.saveApplicationUser(new Customer("Ms", "ACME", "Ada", "Lovelace", null, null,
                "ada@example.org", new PostalAddress("GB")));

        // The registration key carries the serial key's id, 77, as its serial id.
        LicenseKey data = LicenseKeys.getRegistrationData(serial, TestKeys.POSEIDON_PE);
        assertEquals(KeyType.REGISTRATION, data.getType());
        assertEquals(77, data.getSerialNoDbId());
        assertEquals("Lovelace", LicenseUtils.getUserLastName(data));
        assertEquals("GB", LicenseUtils.getUserCountry(data));
        assertEquals("Poseidon", LicenseUtils.getApplicationName(data));

        String ascii = LicenseUtils.getAsciiRegistrationData(serial, TestKeys.POSEIDON_PE,
                Collections.singletonList(new TagSubscribeNewsletter(true, false)));
        // The ASCII form is Base64 of a cipher text whose length is a multiple of 16 and is longer
        // than the plain registration key bytes.
        byte[] encrypted = Base64Codec.decode(ascii);
        assertEquals(0, encrypted.length % 16);
        assertTrue(encrypted.length > data.getBytes().length);
        // ISO-8859-1 maps each byte to one character, so the search runs over the raw bytes, and
        // the last name must not appear in them.
        assertFalse(new String(encrypted, java.nio.charset.StandardCharsets.ISO_8859_1).contains("Lovelace"));

        // an evaluation key is not registered
        assertNull(LicenseKeys.getRegistrationData(TestKeys.poseidonKey(KeyType.EVALUATION, 78, 4,
                new LicenseTag[0]), TestKeys.POSEIDON_PE));
        // Leaving out the newsletter tag changes the output, which shows the extra tags are part
        // of the encrypted data.
        assertNotEquals(ascii, LicenseUtils.getAsciiRegistrationData(serial, TestKeys.POSEIDON_PE, null));
    }
}
