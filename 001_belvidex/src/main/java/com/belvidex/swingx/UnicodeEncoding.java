/*
 * Describes five Unicode encodings with their byte order marks. Callers can detect one from the
 * start of an input stream or write one to an output stream. Each constant adds itself to a shared
 * static list as it is built and widens the shared maximum mark length. readBom then tests a
 * peeked prefix of the stream against the marks in that registration order.
 */
package com.belvidex.swingx;

import com.belvidex.poseidon.util.CollectionFactory;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

public class UnicodeEncoding {

    private final byte[] _bom;
    private final String _charsetName;
    /**
     * Must be initialized before the constants below, because each constructor call adds to this
     * list and static fields initialize in textual order.
     */
    private static List _encodings = CollectionFactory.createArrayList();
    private static int _maxBomLength;

    private static final byte[] BOM_UTF_8 = {(byte) 0xEF, (byte) 0xBB, (byte) 0xBF};
    private static final byte[] BOM_UTF_16LE = {(byte) 0xFF, (byte) 0xFE};
    private static final byte[] BOM_UTF_16BE = {(byte) 0xFE, (byte) 0xFF};
    private static final byte[] BOM_UTF_32LE = {(byte) 0xFF, (byte) 0xFE, (byte) 0x00,
            (byte) 0x00};
    private static final byte[] BOM_UTF_32BE = {(byte) 0x00, (byte) 0x00, (byte) 0xFE,
            (byte) 0xFF};

    /**
     * Registration order is the match order in readBom. UTF-32LE is listed before UTF-16LE because
     * FF FE is a prefix of FF FE 00 00, so the longer mark must be tried first.
     */
    public static final UnicodeEncoding UTF_8 = new UnicodeEncoding("utf-8", BOM_UTF_8);
    public static final UnicodeEncoding UTF_32LE = new UnicodeEncoding("utf-32le", BOM_UTF_32LE);
    public static final UnicodeEncoding UTF_16LE = new UnicodeEncoding("utf-16le", BOM_UTF_16LE);
    public static final UnicodeEncoding UTF_16BE = new UnicodeEncoding("utf-16be", BOM_UTF_16BE);
    public static final UnicodeEncoding UTF_32BE = new UnicodeEncoding("utf-32be", BOM_UTF_32BE);

    private UnicodeEncoding(final String charsetName, final byte[] bom) {
        _charsetName = charsetName;
        _bom = bom;
        _encodings.add(this);
        _maxBomLength = Math.max(_maxBomLength, _bom.length);
    }

    public static UnicodeEncoding readBom(final InputStream inputStream,
                                          final UnicodeEncoding defaultEncoding) throws IOException {
        // Peeks up to four bytes and rewinds, so the stream must support mark and reset.
        inputStream.mark(_maxBomLength);
        final byte[] testBom = new byte[_maxBomLength];
        inputStream.read(testBom, 0, _maxBomLength);
        inputStream.reset();
        final int count = _encodings.size();
        for (int i = 0; i < count; i++) {
            final UnicodeEncoding encoding = (UnicodeEncoding) _encodings.get(i);
            final byte[] bom = encoding.getBom();
            if (arrayStartsWith(testBom, bom)) {
                // Consumes exactly the matched mark's bytes, so the reader that follows starts at
                // the first character.
                inputStream.read(testBom, 0, bom.length);
                return encoding;
            }
        }
        // No registered mark matched, so nothing has been consumed.
        return defaultEncoding;
    }

    public void writeBom(final OutputStream outputStream) throws IOException {
        outputStream.write(_bom);
    }

    private static boolean arrayStartsWith(final byte[] array, final byte[] start) {
        if (array.length < start.length) {
            return false;
        }
        for (int i = 0; i < start.length; i++) {
            if (start[i] != array[i]) {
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
