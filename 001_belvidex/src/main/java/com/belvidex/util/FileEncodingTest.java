package com.belvidex.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

/**
 * A java program to digg into problem with file encoding. You want
 * your files to use only one encoding. 
 * UTF-8 is able to detect incorrect characters. If someone saves
 * a file as ISO-8859-1 (8-Bit Latin) and you read it assuming UTF-8 you will
 * see an error about an "Invalid UTF-8 encoding" for lines that include
 * non-ASCII characters.
 * 
 * Every line of each file given on the command line is decoded with
 * two decoders:
 * UTF-8
 * ISO-8859-1 (8-Bit Latin)
 * Lines that cannot be decoded or that decode differently are reported.
 */
public class FileEncodingTest {

    private static CharsetDecoder[] decoders;

    private static boolean afterCr;

    /**
     * Read the next line in the InputStream, return null when end
     * end of file (eof) is reached.
     */
    private static byte[] readLine(InputStream in) throws IOException {
        // A LF right after the CR that ended the previous line is skipped, so a CR LF pair counts
        // as one line break.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        int read = in.read();
        if (read == '\n' && afterCr) read = in.read(); // skip line breaks
        while (read != -1 && read != '\n' && read != '\r') {
            bytes.write((byte) read);
            read = in.read();
        }
        // Null only at end of file with nothing read, so a last line without a trailing break is
        // still returned.
        afterCr = read == '\r';
        if (read == -1 && bytes.size() == 0) return null;
        return bytes.toByteArray();
    }

    /**
     * Decodes the line the different encodings. Prints out an
     * error message if text could not be decoded.
     */
    private static void decodeLine(int line, byte[] lineIn) {
        ByteBuffer bytes = ByteBuffer.wrap(lineIn);
        CharBuffer[] decoded = new CharBuffer[decoders.length];
        for (int i = 0; i < decoders.length; i++) {
            try {
                // Each decode consumes the buffer, so it is rewound before every decoder.
                bytes.rewind();
                decoded[i] = decoders[i].decode(bytes);
                // Compare with earlier decodings (to check for differences)
                for (int j = 0; j < i; j++) {
                    // ISO-8859-1 maps every byte, so a difference here means the line holds bytes
                    // outside ASCII that UTF-8 read another way.
                    if (decoded[j] != null && !decoded[j].equals(decoded[i])) {
                        System.err.println("Line " + line + " decoded differently");
                        System.out.println(decoders[i].charset().displayName() + ": " + decoded[i].toString());
                        System.out.println(decoders[j].charset().displayName() + ": " + decoded[j].toString());
                    }
                }
            } catch (CharacterCodingException e) {
                System.err.println("Invalid " + decoders[i].charset().displayName() + " encoding of line " + line);
            }
        }
    }

    /**
     * Main program.
     */
    public static void main(String[] args) {
        decoders = new CharsetDecoder[2];
        // Order matters: UTF-8 is decoded first and is the one that can fail.
        decoders[0] = Charset.forName("UTF-8").newDecoder();
        decoders[1] = Charset.forName("ISO-8859-1").newDecoder();
        for (int i = 0; i < decoders.length; i++) {
            // REPORT makes decode() throw instead of silently substituting characters.
            decoders[i].onMalformedInput(CodingErrorAction.REPORT);
            decoders[i].onUnmappableCharacter(CodingErrorAction.REPORT);
        }
        for (int i = 0; i < args.length; i++) {
            File file = new File(args[i]);
            FileInputStream in;
            try {
                in = new FileInputStream(file);
                try {
                    // Line numbers start at 1.
                    int line = 1;
                    byte[] lineIn = readLine(in);
                    while (lineIn != null) {
                        decodeLine(line, lineIn);
                        line++;
                        lineIn = readLine(in);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            } catch (FileNotFoundException e) {
                System.err.println("Cannot open " + args[i]);
                e.printStackTrace();
            }
        }
    }
}
