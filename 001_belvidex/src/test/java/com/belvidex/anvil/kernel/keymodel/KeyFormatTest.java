/*
 * Tests the binary key format by building keys through TestKeys.key, parsing them with the
 * LicenseKey constructor, and reading them back through key accessors and LicenseUtils. One test
 * round-trips a key with varied tag types, one checks that BinaryBuffer iterators stop at their
 * limit and at the end of the data, and two feed malformed or unknown-tag bytes and expect a
 * LicenseException with a given cause. keyStart writes the outer number and the nested own-fields
 * array in the same layout TestKeys.key uses, so tests can change the version or append tags.
 */
package com.belvidex.anvil.kernel.keymodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseFormatOutdatedException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;

import java.util.Date;

import org.junit.Test;

/**
 * The binary key format: BinaryBuffer must agree with every reader and writer of the key model.
 */
public class KeyFormatTest {

    @Test
    public void keyBuiltFromBytesWritesTheSameBytesAndReadsBackEqual() throws LicenseException {
        Date expiry = new Date(System.currentTimeMillis() + 40 * TestKeys.DAY);
        // Flags 3 turn on both flag queries checked below. Negative values, Long.MAX_VALUE and a
        // non-ASCII name check that numbers and strings survive encoding.
        LicenseKey key = TestKeys.key(KeyType.FINAL, 3, 300000L, 0, "text", new LicenseTag[] {
                new TagApplicationName("Pos\u00e9idon"), new TagExpirationDate(expiry),
                new TagRentLicense(true), new TagStartupsLeft(200),
                new TagAdditionalConcurrentLicenseInformation(-5L, Long.MAX_VALUE, -77, 9L)});

        // flags written with addByte are read with getNumber
        assertTrue(key.isRegisterable());
        assertTrue(key.isCanBeReRegistered());
        // a FINAL key without serial id gets the substitute id
        assertEquals(21009, key.getSerialNoDbId());
        assertEquals("Pos\u00e9idon", LicenseUtils.getApplicationName(key));
        // dates are whole days (LicenseUtils.encodeDate)
        assertEquals(LicenseUtils.decodeDate(LicenseUtils.encodeDate(expiry)), LicenseUtils.getExpirationDate(key));
        TagAdditionalConcurrentLicenseInformation info = LicenseUtils.getAdditionalConcurrentLicenseInformation(key);
        assertEquals(-77, info.getClientLicenseInformationHashCode());

        // Parsing the written bytes again gives identical bytes and the same startups count of
        // 200.
        LicenseKey again = new LicenseKey(key.getBytes(), "text");
        assertArrayEquals(key.getBytes(), again.getBytes());
        assertEquals(200, LicenseUtils.getStartupsLeft(again));
    }

    @Test
    public void iteratorRefusesToReadBeyondItsLimitOrTheData() {
        BinaryBuffer buffer = new BinaryBuffer();
        buffer.addString("abcdef");
        // A limit of 3 is below the length the string needs, so reading it throws
        // IllegalStateException.
        try {
            buffer.getIterator(3).getString();
            fail();
        } catch (IllegalStateException expected) {
            // expected
        }
        // The two bytes do not hold a complete byte array, so reading fails even though the limit
        // of 100 would allow more.
        BinaryBuffer.Iterator iterator = new BinaryBuffer(new byte[] {9, 1}).getIterator(100);
        try {
            iterator.getByteArray();
            fail();
        } catch (IllegalStateException expected) {
            // expected
        }
    }

    @Test
    public void wrongPrefixVersionOrTruncatedDataIsRefused() throws LicenseException {
        // A valid key with edition mask 4, used as the base for the corrupted copies.
        byte[] good = TestKeys.poseidonKey(KeyType.FINAL, 1, 4, new LicenseTag[0]).getBytes();

        byte[] badPrefix = good.clone();
        // Changing the first byte breaks the outer number, so any exception is accepted as the
        // cause.
        badPrefix[0] = 1;
        assertRefused(badPrefix, Exception.class);

        // keyStart writes version 1 where TestKeys.key writes 0. The cause must then be
        // LicenseFormatOutdatedException.
        assertRefused(keyStart(1, 2, 1).getBytes(), LicenseFormatOutdatedException.class); // key version 1

        // Dropping the last two bytes cuts into the data of the final tag.
        byte[] truncated = new byte[good.length - 2];
        System.arraycopy(good, 0, truncated, 0, truncated.length);
        assertRefused(truncated, Exception.class);
    }

    @Test
    public void unknownTagIsKeptOnlyWhenMarkedValidIfUnknown() throws LicenseException {
        // With flag 1, the parser keeps unknown mark 4711 as a TagUnknown and writes its bytes
        // back unchanged. With flag 0, the same tag is an outdated-format error.
        byte[] kept = keyWithUnknownTag(1);
        LicenseKey key = new LicenseKey(kept, "text");
        assertEquals(1, key.getTagCount());
        assertTrue(key.getTag(0) instanceof TagUnknown);
        assertArrayEquals(kept, key.getBytes());

        assertRefused(keyWithUnknownTag(0), LicenseFormatOutdatedException.class);
    }

    /** The key prefix and the key's own fields (no flags, no serial id), without tags. */
    private static BinaryBuffer keyStart(int version, int type, int dbId) {
        // Fields in the order TestKeys.key writes them: version, type id, flags, database id,
        // serial id.
        BinaryBuffer own = new BinaryBuffer();
        own.addNumber(version);
        own.addNumber(type);
        own.addNumber(0);
        own.addNumber(dbId);
        own.addNumber(0);
        BinaryBuffer bytes = new BinaryBuffer();
        bytes.addNumber(10583);
        bytes.addByteArray(own.getBytes());
        return bytes;
    }

    private static byte[] keyWithUnknownTag(int flags) {
        BinaryBuffer bytes = keyStart(0, 0, 7);
        bytes.addNumber(4711);
        bytes.addNumber(flags);
        bytes.addByteArray(new byte[] {1, 2, 3});
        return bytes.getBytes();
    }

    /**
     * Passes only if parsing throws a LicenseException whose cause, or the exception itself when
     * there is no cause, is an instance of the given class. Parsing that succeeds fails the test.
     */
    private static void assertRefused(byte[] bytes, Class cause) {
        try {
            new LicenseKey(bytes, "text");
            fail();
        } catch (LicenseException e) {
            Throwable reason = e.getCause() != null ? e.getCause() : e;
            assertTrue(reason.toString(), cause.isInstance(reason));
        }
    }
}
