/*
 * Writes values of several types through one Configuration and reads them back through a new
 * instance on the same file. It also checks that missing or unparsable values yield the caller's
 * default.
 */
package com.belvidex.poseidon.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ConfigurationTest {

    @Test
    public void valuesSurviveANewInstance() throws Exception {
        // The "sub" directory does not exist yet, so Configuration must create it when it writes.
        File file = new File(Files.createTempDirectory("config").toFile(), "sub/poseidon.properties");
        Configuration configuration = new Configuration(file);
        configuration.putString("services/browser", "/usr/bin/browser");
        configuration.putInteger("poseidon/print/sheets_horizontal", 3);
        configuration.putDouble("poseidon/print/scale", 0.5);
        configuration.putBoolean("poseidon/print/scale_to_papers", true);
        configuration.putString("jboogie/print/paperHeight", "842");
        // A removed key must also be gone from the file.
        configuration.removeKey("jboogie/print/paperHeight");

        // No save call is made, so each put and remove must already have reached the file when it
        // is read again.
        Configuration reread = new Configuration(file);
        assertEquals("/usr/bin/browser", reread.getString("services/browser"));
        assertEquals(3, reread.getInteger("poseidon/print/sheets_horizontal", 1));
        assertEquals(0.5, reread.getDouble("poseidon/print/scale", 1), 0);
        assertEquals(true, reread.getBoolean("poseidon/print/scale_to_papers", false));
        assertNull(reread.getString("jboogie/print/paperHeight"));
        // The regular expression matches the three poseidon/print keys and not the
        // services/browser or jboogie keys.
        assertEquals(3, reread.getAllEntriesMatching("poseidon/print/.*").size());
    }

    @Test
    public void missingOrUnparsableValuesGiveTheDefault() throws Exception {
        // The file is deleted right after it is created, so the configuration starts from a path
        // with no file.
        File file = File.createTempFile("config", ".properties");
        file.delete();
        Configuration configuration = new Configuration(file);
        // "many" cannot be parsed as an integer, a double or a boolean, so each getter falls back
        // to the given default.
        configuration.putString("number", "many");
        assertEquals(7, configuration.getInteger("number", 7));
        assertEquals(2.5, configuration.getDouble("number", 2.5), 0);
        assertFalse(configuration.getBoolean("number", false));
        assertEquals("none", configuration.getString("absent", "none"));
    }
}
