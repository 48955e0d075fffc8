package com.belvidex.swingx;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;

public class UnicodePropertiesTest {

    /** Stored with each byte-order mark, read back by mark alone, equal to what was stored. */
    @Test
    public void storeAndLoadRoundTripInEveryEncoding() throws Exception {
        UnicodeProperties properties = new UnicodeProperties();
        properties.setComment("header\n");
        properties.setProperty("first entry\n", "key = with:specials", "tab\tnewline\n\u00e4\u20ac\u0001 end");
        properties.setProperty("plain", "value");
        UnicodeEncoding[] encodings = {UnicodeEncoding.UTF_8, UnicodeEncoding.UTF_16LE,
            UnicodeEncoding.UTF_16BE, UnicodeEncoding.UTF_32LE, UnicodeEncoding.UTF_32BE};
        for (int i = 0; i < encodings.length; i++) {
            File file = File.createTempFile("unicode", ".properties");
            file.deleteOnExit();
            properties.store(file, false, encodings[i]);
            byte[] bom = encodings[i].getBom();
            assertArrayEquals(bom, Arrays.copyOf(Files.readAllBytes(file.toPath()), bom.length));
            UnicodeProperties loaded = new UnicodeProperties(file);
            assertEquals(encodings[i].toString(), properties, loaded);
            assertEquals("tab\tnewline\n\u00e4\u20ac\u0001 end", loaded.getProperty("key = with:specials"));
        }
        assertArrayEquals(new byte[] {(byte) 0xFF, (byte) 0xFE, 0, 0}, UnicodeEncoding.UTF_32LE.getBom());
    }
}
