/*
 * Runs FileEncodingTest.main on a temporary file while standard error and standard output are
 * captured, and checks the line numbers and decodings it reports.
 */
package com.belvidex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Test;

public class FileEncodingTestTest {

    /** A Latin-1 line after a blank line and a CR LF, then a UTF-8 line: both found on their lines. */
    @Test
    public void reportsBadLinesWithTheirNumbers() throws Exception {
        File file = File.createTempFile("encoding", ".txt");
        file.deleteOnExit();
        Files.write(file.toPath(), new byte[] {'a', '\r', '\n', '\n', 'b', (byte) 0xE4, '\n',
                'c', (byte) 0xC3, (byte) 0xA4});
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream oldErr = System.err;
        PrintStream oldOut = System.out;
        // Both streams write UTF-8, so toString("UTF-8") below reads back exactly what was
        // printed.
        System.setErr(new PrintStream(err, true, "UTF-8"));
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            FileEncodingTest.main(new String[] {file.getPath()});
        } finally {
            System.setErr(oldErr);
            System.setOut(oldOut);
        }
        // Expected output uses the platform line separator, as println writes it.
        String nl = System.lineSeparator();
        assertEquals("Invalid UTF-8 encoding of line 3" + nl + "Line 4 decoded differently" + nl,
                err.toString("UTF-8"));
        assertEquals("ISO-8859-1: c\u00C3\u00A4" + nl + "UTF-8: c\u00E4" + nl, out.toString("UTF-8"));
    }
}
