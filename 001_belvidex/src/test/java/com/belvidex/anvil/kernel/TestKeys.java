package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagApplicationEdition;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationName;
import com.belvidex.anvil.kernel.keymodel.TagExpirationDate;
import com.belvidex.anvil.kernel.keymodel.TagModuleName;
import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.poseidon.util.ProductVersion;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Test keys begin behind the licence check: a key is built from its bytes through BinaryBuffer, as
 * a decrypted ring entry would be, and handed to the key managers. Its "RSA text" is a plain
 * marker that no cipher opens.
 */
public final class TestKeys {

    static {
        // all tests of this area keep the program's configuration in a folder of their own
        if (System.getProperty("belvidex.config.dir") == null) {
            try {
                File dir = Files.createTempDirectory("lic-config").toFile();
                dir.deleteOnExit();
                System.setProperty("belvidex.config.dir", dir.getPath());
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static final long DAY = 24L * 60 * 60 * 1000;

    public static final ProductImpl POSEIDON_PE = new ProductImpl("Poseidon", ProductEditionImpl.PE,
            ProductVersion.createProductVersion(8, 0, 0, ""));

    private TestKeys() {
    }

    /** Called by the tests before they touch the configuration. */
    public static void init() {
    }

    /**
     * Writes the key's binary form (prefix, own fields, then mark, flags and data of each tag) and
     * parses it.
     */
    public static LicenseKey key(KeyType type, int flags, long dbId, long serialDbId, String rsaText,
            LicenseTag[] tags) throws LicenseException {
        BinaryBuffer own = new BinaryBuffer();
        own.addNumber(0);
        own.addNumber(type.getId().longValue());
        own.addByte((byte) flags);
        own.addNumber(dbId);
        own.addNumber(serialDbId);
        BinaryBuffer bytes = new BinaryBuffer();
        bytes.addNumber(10583);
        bytes.addByteArray(own.getBytes());
        for (int i = 0; i < tags.length; i++) {
            BinaryBuffer data = new BinaryBuffer();
            tags[i].addData(data);
            bytes.addNumber(tags[i].getType().getMark());
            bytes.addNumber(tags[i].getFlags());
            bytes.addByteArray(data.getBytes());
        }
        return new LicenseKey(bytes.getBytes(), rsaText);
    }

    /** A key of Poseidon 8 for the edition mask, with the given extra tags. */
    public static LicenseKey poseidonKey(KeyType type, long dbId, long editionMask, LicenseTag[] extraTags)
            throws LicenseException {
        return poseidonKey(type, dbId, editionMask, 8, extraTags);
    }

    public static LicenseKey poseidonKey(KeyType type, long dbId, long editionMask, int major,
            LicenseTag[] extraTags) throws LicenseException {
        List tags = new ArrayList(Arrays.asList(new LicenseTag[] {new TagApplicationName("Poseidon"),
                new TagModuleName("Poseidon"), new TagApplicationEdition(editionMask),
                new TagApplicationMajorVersion(major)}));
        tags.addAll(Arrays.asList(extraTags));
        return key(type, 0, dbId, 0, "key" + dbId, (LicenseTag[]) tags.toArray(new LicenseTag[0]));
    }

    /** An expiration date tag daysFromNow days from now (negative: in the past). */
    public static LicenseTag expires(int daysFromNow) {
        return new TagExpirationDate(new Date(System.currentTimeMillis() + daysFromNow * DAY));
    }
}
