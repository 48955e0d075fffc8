/*
 * Checks helper behaviour: how Strings.unescape resolves escapes, how Utils.createLocale splits
 * locale names, Base64Codec's alphabet and handling of line breaks, how ProductVersion compares
 * and prints, and where Utils places the configuration directory.
 */
package com.belvidex.poseidon.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.util.Locale;

import org.junit.Test;

public class UtilTest {

    @Test
    public void unescapeResolvesPropertiesEscapes() {
        assertEquals("a\tb\r\n\f\u00e4=c\\", Strings.unescape("a\\tb\\r\\n\\f\\u00E4\\=c\\\\"));
        try {
            Strings.unescape("\\u00x1");
            fail();
        } catch (IllegalArgumentException expected) {
            // expected
        }
    }

    @Test
    public void createLocaleSplitsIntoAtMostThreeParts() {
        assertNull(Utils.createLocale(""));
        assertEquals(new Locale("de"), Utils.createLocale("de"));
        // Only the first two underscores split the name, so "x_y" stays whole as the variant.
        assertEquals(new Locale("de", "DE", "x_y"), Utils.createLocale("de_DE_x_y"));
    }

    /** Standard alphabet, so that a key ring can be split on '-'; line breaks are skipped. */
    @Test
    public void base64UsesTheStandardAlphabetAndSkipsLineBreaks() {
        byte[] bytes = {(byte) 0xFB, (byte) 0xFF, (byte) 0xBF, 0, 1, 2, 3};
        // Seven bytes give two full three-byte groups plus one byte, so 12 characters with two "="
        // of padding.
        String text = Base64Codec.encode(bytes);
        assertEquals("+/+/AAECAw==", text);
        // The encoded text is wrapped to lines of five characters, and decode must still return
        // the same bytes.
        assertArrayEquals(bytes, Base64Codec.decode(Strings.wrap(text, 5)));
    }

    @Test
    public void versionComparison() {
        ProductVersion release = ProductVersion.createProductVersion(8, 0, 0, "");
        ProductVersion majorOnly = ProductVersion.createProductVersion(8, null, null, null);
        ProductVersion beta = ProductVersion.createProductVersion(8, 0, 0, "beta1");
        // With true, a version with only a major number matches 8.0.0. With false, it sorts before
        // 8.0.0.
        assertEquals(0, majorOnly.compareTo(release, true));
        assertTrue(majorOnly.compareTo(release, false) < 0);
        // A version with a suffix sorts before the same version without one.
        assertTrue(beta.compareTo(release, true) < 0);
        // Parts are compared as numbers, one after another, so minor 1 beats minor 0 whatever the
        // patch.
        assertTrue(ProductVersion.createProductVersion(8, 1, 0, "").compareTo(
                ProductVersion.createProductVersion(8, 0, 9, ""), true) > 0);
        // The result is exactly -1, not just any negative number.
        assertEquals(-1, ProductVersion.createProductVersion(7, null, null, null).compareTo(release, true));
        // Missing parts are left out, and a suffix follows after a space.
        assertEquals("8", majorOnly.toString());
        assertEquals("8.0.0 beta1", beta.toString());
    }

    @Test
    public void configDirComesFromTheSystemProperty() {
        String old = System.getProperty("belvidex.config.dir");
        // A leading "~/" is resolved against user.home. Both methods return the same directory
        // whatever edition they are given.
        System.setProperty("belvidex.config.dir", "~/elsewhere");
        try {
            String expected = new File(System.getProperty("user.home"), "elsewhere").getAbsolutePath();
            assertEquals(expected, Utils.getConfigDir("PE"));
            assertEquals(expected, Utils.getPoseidon2ConfigDir("CE"));
        } finally {
            // The old value is restored so that other tests, such as the printing test that sets
            // this property, still see their own setting.
            if (old == null) {
                System.clearProperty("belvidex.config.dir");
            } else {
                System.setProperty("belvidex.config.dir", old);
            }
        }
    }
}
