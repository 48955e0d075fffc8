package com.belvidex.poseidon.swingx;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility class to hold special unicode encodings.
 */
public class UnicodeEncoding {
    //Liste mit allen Encodings
    private static List<UnicodeEncoding> _encodings = new ArrayList<UnicodeEncoding>();
    /**
     * Longest registered mark, which is 4 once the UTF-32 constants exist; readBom peeks this many
     * bytes.
     */
    private static int _maxBomLength;

    //the name of the character set 
    private final String _charsetName;
    //the byte order mark
    private final byte[] _bom;

    private static final byte[] BOM_UTF_8 = new byte[]{
                                           (byte) 0xef,
                                           (byte) 0xbb,
                                           (byte) 0xbf
                                           };
    private static final byte[] BOM_UTF_16LE = new byte[]{
                                           (byte) 0xff,
                                           (byte) 0xfe
                                           };
    private static final byte[] BOM_UTF_16BE = new byte[]{
                                           (byte) 0xfe,
                                           (byte) 0xff
                                           };
    private static final byte[] BOM_UTF_32LE = new byte[]{
                                           (byte) 0xff,
                                           (byte) 0xfe,
                                           (byte) 0x0,
                                           (byte) 0x0
                                           };
    private static final byte[] BOM_UTF_32BE = new byte[]{
                                           (byte) 0x0,
                                           (byte) 0x0,
                                           (byte) 0xfe,
                                           (byte) 0xff
                                           };

    /**
     * The UTF-8 Encoding.
     */
    public static final UnicodeEncoding UTF_8 = new UnicodeEncoding("utf-8", BOM_UTF_8);

    /**
     * The UTF-16 Little Endian Encoding.
     */
    public static final UnicodeEncoding UTF_16LE = new UnicodeEncoding("utf-16le", BOM_UTF_16LE);

    /**
     * The UTF-16 Big Endian Encoding.
     */
    public static final UnicodeEncoding UTF_16BE = new UnicodeEncoding("utf-16be", BOM_UTF_16BE);

    /**
     * The UTF-32 Litte Endian Encoding.
     */
    public static final UnicodeEncoding UTF_32LE = new UnicodeEncoding("utf-32le", BOM_UTF_32LE);

    /**
     * The UTF-32 Big Endian Encoding.
     */
    public static final UnicodeEncoding UTF_32BE = new UnicodeEncoding("utf-32be", BOM_UTF_32BE);

    /**
     * Relies on _encodings and _maxBomLength being declared above the constants below, since
     * static initialisers run in textual order.
     */
    private UnicodeEncoding(String charsetName, byte[] bytes) {
        this._charsetName = charsetName;
        this._bom = bytes;
        this._encodings.add(this);
        this._maxBomLength = Math.max(this._maxBomLength,this._bom.length);
    }

    /**
     * Tries to read a byte order mark from the given stream
     * @param inputStream the stream to read from
     * @param defaultEncoding the default encoding being used if no known encoding was detected;
     * this value can be null if no default encoding is desired.
     */
    public static UnicodeEncoding readBom(final InputStream inputStream, UnicodeEncoding defaultEncoding) throws IOException {
        // The stream must support mark and reset. The peeked bytes are pushed back, then only the
        // matched mark's length is consumed, so the stream ends up positioned just after the mark.
        // For example, a UTF-8 stream has 4 bytes peeked and 3 consumed.
        inputStream.mark(_maxBomLength);
        final byte[] testBom = new byte[_maxBomLength];
        inputStream.read(testBom, 0, _maxBomLength);
        inputStream.reset();
        final int count = _encodings.size();
        // All encodings are tried and the longest matching mark wins, so a mark that is a prefix
        // of another one does not hide it.
        UnicodeEncoding match = null;
        for (int i=0; i < count; i++) {
            final UnicodeEncoding encoding = _encodings.get(i);
            final byte[] bom = encoding.getBom();
            if(arrayStartsWith(testBom,bom) && (match == null || bom.length > match.getBom().length)) {
                match = encoding;
            }
        }
        if(match != null) {
            inputStream.read(testBom, 0, match.getBom().length);
            return match;
        }
        // With no match nothing is consumed, and the result may be null if the default is null.
        return defaultEncoding;
    }

    /**
     * Writes the byte order mark to the given stream
     * @param outputStream the stream to write to
     */
    public void writeBom(OutputStream outputStream) throws IOException {
        outputStream.write(_bom);
    }

    /**
     * Tests if the given array starts with another array.
     * @return true, if the second array is identical to the first part of the
     * first array, otherwise the result is false.
     */
    private static boolean arrayStartsWith(byte[] array, byte[] start) {
        // The test buffer is always _maxBomLength bytes long, so this only fails for a mark longer
        // than every registered one.
        if(array.length < start.length) {
            return false;
        }
        for (int i=0; i < start.length; i++) {
            if(start[i] != array[i]) {
                return false;
            }
        }
        return true;
    }

    public String toString() {
        return _charsetName;
    }

    public byte[] getBom() {
        return _bom;
    }

    public String getCharsetName() {
        return _charsetName;
    }
}
