/*
 * Reads and writes key-value property files in a Unicode charset. It keeps entry order, per-entry
 * comments and a header comment, so a file can be loaded, edited and written back. When no charset
 * is given, load takes it from a byte order mark, turns lines into Entry objects through addEntry,
 * and remembers the detected encoding for store. Entries live in an ordered list, which drives
 * storing, index access and equality, and in a key map, which drives lookup; addEntry and
 * Entry.setKey keep the two in step. Lookups that miss fall back through a chain of defaults
 * objects.
 */
package com.belvidex.swingx;

import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.poseidon.util.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.log4j.Logger;

public class UnicodeProperties {

    private static final Logger LOGGER = Logger.getLogger("com.belvidex.swingx.UnicodeProperties");

    private static final String WHITE_SPACE_CHARS;
    private static final String KEY_TERMINATING_CHARS;
    private static final String STRICT_KEY_VALUE_SEPARATOR_CHARS;
    private static final String SPECIAL_SAVE_CHARS;
    static {
        // Character classes used by the parser and by escape: whitespace, the characters that end
        // a key, the two separators allowed once between key and value, and the characters that
        // get a backslash when written.
        WHITE_SPACE_CHARS = " \t\r\n\f";
        KEY_TERMINATING_CHARS = "=: \t\r\n\f";
        STRICT_KEY_VALUE_SEPARATOR_CHARS = "=:";
        SPECIAL_SAVE_CHARS = "=: \t\r\n\f#!";
    }

    /**
     * Header comment, written before all entries with a blank line after it; when loaded, each of
     * its lines ends with a newline.
     */
    private String _comment;
    /**
     * Lookup by key; a duplicate key replaces the earlier mapping while the list keeps both
     * entries.
     */
    private final Map _key2Entry = CollectionFactory.createHashMap();
    /**
     * Entries in file or insertion order, which store writes out unless sorting is requested.
     */
    private final List _entries = CollectionFactory.createArrayList();
    /**
     * Encoding detected by the last load without an explicit charset; store reuses it when no
     * encoding is passed.
     */
    private UnicodeEncoding _encoding;
    /**
     * Consulted by getEntry when a key is missing here; it may have defaults of its own.
     */
    private UnicodeProperties _defaults;

    public UnicodeProperties() {
    }

    public UnicodeProperties(File file) throws IOException {
        this(null, file);
    }

    /**
     * A null charset makes load detect the encoding from a byte order mark, falling back to UTF-8.
     */
    public UnicodeProperties(String charsetName, File file) throws IOException {
        load(charsetName, file);
    }

    public UnicodeProperties(InputStream inputStream) throws IOException {
        this(null, inputStream);
    }

    /**
     * With a null charset, the stream must support mark and reset for mark detection.
     */
    public UnicodeProperties(String charsetName, InputStream inputStream) throws IOException {
        load(charsetName, inputStream);
    }

    public UnicodeProperties(UnicodeProperties defaults) {
        _defaults = defaults;
    }

    public void setDefaults(UnicodeProperties defaults) {
        _defaults = defaults;
    }

    public void store(File file) throws IOException {
        store(file, false);
    }

    public void store(File file, boolean sortByKeys) throws IOException {
        store(file, sortByKeys, null);
    }

    /**
     * Closes both streams even if writing fails. Exceptions from closing are dropped, so they do
     * not replace an exception thrown by the write.
     */
    public void store(File file, boolean sortByKeys, UnicodeEncoding encoding) throws IOException {
        FileOutputStream outputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            bufferedOutputStream = new BufferedOutputStream(outputStream);
            store(bufferedOutputStream, sortByKeys, encoding);
        } finally {
            try {
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // errors while closing are ignored
            }
        }
    }

    public void store(OutputStream outputStream) throws IOException {
        store(outputStream, false, null);
    }

    public void store(OutputStream outputStream, boolean sortByKeys) throws IOException {
        store(outputStream, sortByKeys, null);
    }

    public void store(OutputStream outputStream,
                      boolean sortByKeys,
                      UnicodeEncoding encoding) throws IOException {
        // Picks the passed encoding first, then the one found by load, then UTF-8. The chosen mark
        // is written as raw bytes before the writer wraps the stream.
        UnicodeEncoding encoding2;
        if (encoding != null) {
            encoding2 = encoding;
        } else if (_encoding != null) {
            encoding2 = _encoding;
        } else {
            encoding2 = UnicodeEncoding.UTF_8;
        }
        encoding2.writeBom(outputStream);
        final String charsetName2 = encoding2.getCharsetName();
        final OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream,
                charsetName2);
        final BufferedWriter bufferedWriter = new BufferedWriter(outputStreamWriter);
        if (_comment != null) {
            writeComment(bufferedWriter, _comment);
            bufferedWriter.write("\n");
        }
        if (sortByKeys) {
            // Sorts the stored list in place by lowercased key, so later index access and getKeys
            // also see the sorted order.
            Collections.sort(_entries);
        }
        for (final Iterator iterator = _entries.iterator(); iterator.hasNext();) {
            final Entry entry = (Entry) iterator.next();
            entry.write(bufferedWriter);
        }
        // Flushes but does not close, leaving the caller's stream open; store(File) does the
        // closing.
        bufferedWriter.flush();
    }

    private void writeComment(final BufferedWriter bufferedWriter, final String comment)
            throws IOException {
        // split drops trailing empty strings, so a loaded comment "a\nb\n" yields two lines,
        // written as "# a" and "# b" with no extra empty comment line.
        final String[] lines = comment.split("\\n");
        for (int line_i = 0; line_i < lines.length; line_i++) {
            String line = lines[line_i];
            bufferedWriter.write("# ");
            bufferedWriter.write(line);
            bufferedWriter.write("\n");
        }
    }

    public void load(String charsetName, File file) throws IOException {
        FileInputStream inputStream = null;
        BufferedInputStream bufferedInputStream = null;
        try {
            inputStream = new FileInputStream(file);
            bufferedInputStream = new BufferedInputStream(inputStream);
            load(charsetName, bufferedInputStream);
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
            } catch (IOException e) {
                // errors while closing are ignored
            }
        }
    }

    public void load(String charsetName, InputStream inputStream) throws IOException {
        if (charsetName == null) {
            // Detection consumes the mark and records the encoding for later store calls; an
            // explicit charset leaves _encoding unchanged.
            _encoding = UnicodeEncoding.readBom(inputStream, UnicodeEncoding.UTF_8);
            charsetName = _encoding.getCharsetName();
        }

        final BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream,
                charsetName));
        // currentComment gathers consecutive comment lines until they go to the header or to the
        // next entry. acceptHeaderComment stays true only until the first blank line or entry
        // line.
        StringBuffer currentComment = null;
        boolean acceptHeaderComment = true;
        String line;
        while ((line = reader.readLine()) != null) {
            line = Strings.trimLeft(line);
            if (line.length() == 0) {
                // The first blank line ends the header, and comments seen so far become the file
                // comment. Later blank lines are skipped without dropping a pending comment, so it
                // still attaches to the next entry.
                if (acceptHeaderComment) {
                    if (currentComment != null) {
                        _comment = new String(currentComment);
                        currentComment = null;
                    }
                    acceptHeaderComment = false;
                }
                continue;
            }
            final char firstChar = line.charAt(0);
            if ((firstChar == '#') || (firstChar == '!')) {
                // Comment line works for next entry
                final String lineComment;
                // Strips the marker and one following space, so "# text" and "#text" both give
                // "text".
                if ((line.length() > 1) && (line.charAt(1) == ' ')) {
                    lineComment = line.substring(2);
                } else {
                    lineComment = line.substring(1);
                }
                if (currentComment == null) {
                    currentComment = new StringBuffer();
                }
                currentComment.append(lineComment);
                currentComment.append('\n');
            } else {
                // Not a comment line
                acceptHeaderComment = false;
                // An odd number of trailing backslashes continues the line. An even number is
                // escaped backslashes, so a line ending in two backslashes is complete.
                if (isLineContinued(line)) {
                    // Line is continued, prepare a buffer
                    line = line.substring(0, line.length() - 1);
                    final StringBuffer buffer = new StringBuffer(line);
                    // Each following line loses its leading whitespace and, if it continues
                    // further, its final backslash. End of input ends the value with what was
                    // gathered so far.
                    while ((line = reader.readLine()) != null) {
                        if (! isLineContinued(line)) {
                            buffer.append(Strings.trimLeft(line));
                            break;
                        }
                        line = line.substring(0, line.length() - 1);
                        buffer.append(Strings.trimLeft(line));
                    }
                    line = new String(buffer);
                }
                final int lineLength = line.length();

                // Search for key-value separator
                int i;
                // The key ends at the first unescaped whitespace, '=' or ':'. A backslash skips
                // the next character, so "key\ name = value" stops at the space before '='.
                for (i = 0; i < lineLength; i++) {
                    final char currentChar = line.charAt(i);
                    if (currentChar == '\\') {
                        i++;
                        continue;
                    }
                    if (KEY_TERMINATING_CHARS.indexOf(currentChar) != -1) {
                        break;
                    }
                }

                // Search first character of value
                int j;
                // Skips whitespace, at most one '=' or ':', then whitespace again. So "k = v",
                // "k=v", "k:v" and "k v" all start the value at "v", while "k==v" gives the value
                // "=v".
                for (j = i; j < lineLength; j++) {
                    if (WHITE_SPACE_CHARS.indexOf(line.charAt(j)) == -1) {
                        break;
                    }
                }
                // Skip a strict key-value separator char
                if ((j < lineLength)
                        && (STRICT_KEY_VALUE_SEPARATOR_CHARS.indexOf(line.charAt(j)) != -1)) {
                    j++;
                }
                for (; j < lineLength; j++) {
                    if (WHITE_SPACE_CHARS.indexOf(line.charAt(j)) == -1) {
                        break;
                    }
                }

                // Set the entry
                final String keyWithEscapes = line.substring(0, i);
                // A line holding only a key gets an empty value.
                final String valueWithEscapes = (j < lineLength) ? line.substring(j, lineLength)
                        : "";
                final String key = Strings.unescape(keyWithEscapes);
                final String value = Strings.unescape(valueWithEscapes);
                String comment = null;
                if (currentComment != null) {
                    // Entry comments are stored verbatim, like the header comment.
                    comment = new String(currentComment);
                    currentComment = null;
                }
                // Goes through addEntry, so a duplicate key in the file is logged and both entries
                // stay in the list while lookups return the later one.
                addEntry(comment, key, value);
            }
        }
    }

    /**
     * Turns text into its written form. Backslash, tab, newline, carriage return and form feed
     * become two-character escapes; other control characters get a unicode escape; '=', ':', '#'
     * and '!' get a backslash. Characters above ASCII are written as they are, since the writer
     * already uses a Unicode charset.
     */
    private String escape(final String text, final boolean escapeSpace) {
        final int len = text.length();
        final StringBuffer outBuffer = new StringBuffer(len * 2);
        for (int charIndex = 0; charIndex < len; charIndex++) {
            final char c = text.charAt(charIndex);
            switch (c) {
            case ' ':
                // A leading space is always escaped so load's trimLeft cannot strip it; a value "
                // x" is written as "\ x". Other spaces are escaped only when escapeSpace is set,
                // as it is for keys.
                if ((charIndex == 0) || escapeSpace) {
                    outBuffer.append('\\');
                }
                outBuffer.append(' ');
                break;
            case '\\':
                outBuffer.append('\\');
                outBuffer.append('\\');
                break;
            case '\t':
                outBuffer.append('\\');
                outBuffer.append('t');
                break;
            case '\n':
                outBuffer.append('\\');
                outBuffer.append('n');
                break;
            case '\r':
                outBuffer.append('\\');
                outBuffer.append('r');
                break;
            case '\f':
                outBuffer.append('\\');
                outBuffer.append('f');
                break;
            default:
                // Control characters not handled above become a backslash, 'u' and four hex
                // digits; char 1 gives the digits 0001.
                if (c < ' ') {
                    outBuffer.append('\\');
                    outBuffer.append('u');
                    outBuffer.append(Strings.toHexDigit((c >> 12) & 0xF));
                    outBuffer.append(Strings.toHexDigit((c >> 8) & 0xF));
                    outBuffer.append(Strings.toHexDigit((c >> 4) & 0xF));
                    outBuffer.append(Strings.toHexDigit(c & 0xF));
                } else {
                    if (SPECIAL_SAVE_CHARS.indexOf(c) != -1) {
                        outBuffer.append('\\');
                    }
                    outBuffer.append(c);
                }
            }
        }
        return outBuffer.toString();
    }

    /**
     * Counts backslashes back from the end: "a\" has one and continues, "a\\" has two and does
     * not.
     */
    private boolean isLineContinued(final String line) {
        int trailingBackslashCount = 0;
        for (int index = line.length() - 1; index >= 0; index--) {
            if (line.charAt(index) != '\\') {
                break;
            }
            trailingBackslashCount++;
        }
        boolean isOdd = ((trailingBackslashCount % 2) == 1);
        return isOdd;
    }

    public String getComment() {
        return _comment;
    }

    public void setComment(final String comment) {
        _comment = comment;
    }

    /**
     * Searches this object first and then each defaults object in turn, so the entry returned may
     * belong to a defaults object.
     */
    public Entry getEntry(final String key) {
        final Entry entry = (Entry) _key2Entry.get(key);
        if ((entry == null) && (_defaults != null)) {
            return _defaults.getEntry(key);
        }
        return entry;
    }

    public String getProperty(final String key) {
        final Entry entry = getEntry(key);
        if (entry == null) {
            return null;
        }
        return entry.getValue();
    }

    public String getProperty(final String key, final String defaultValue) {
        final Entry entry = getEntry(key);
        if (entry == null) {
            return defaultValue;
        }
        return entry.getValue();
    }

    /**
     * Because getEntry also searches defaults, a key present only in a defaults object has its
     * value changed there rather than getting a new entry here.
     */
    public void setProperty(final String key, final String value) {
        final Entry entry = getEntry(key);
        if (entry == null) {
            addEntry(null, key, value);
        } else {
            entry.setValue(value);
        }
    }

    public void setProperty(final String comment, final String key, final String value) {
        final Entry entry = getEntry(key);
        if (entry == null) {
            addEntry(comment, key, value);
        } else {
            entry.setComment(comment);
            entry.setValue(value);
        }
    }

    public String getComment(final String key) {
        final Entry entry = getEntry(key);
        if (entry == null) {
            return null;
        }
        return entry.getComment();
    }

    /**
     * Counts distinct keys in the map, which can be fewer than the list entries indexed by
     * getEntry(int) when duplicates were added.
     */
    public int getEntryCount() {
        return _key2Entry.size();
    }

    public Entry getEntry(final int index) {
        final Entry entry = (Entry) _entries.get(index);
        return entry;
    }

    /**
     * The new entry goes to the end of the list and replaces any map entry that has the same key.
     */
    public Entry addEntry(final String comment, final String key, final String value) {
        checkKey(key);
        final Entry entry = new Entry(comment, key, value);
        _entries.add(entry);
        _key2Entry.put(entry.getKey(), entry);
        return entry;
    }

    /**
     * Problems are only logged, never thrown, so the caller still adds or renames the entry.
     */
    private void checkKey(final String key) {
        if (key == null) {
            handleError("Key must not be null.");
            return;
        }
        if (key.length() == 0) {
            handleError("Key must not be empty.");
            return;
        }
        if (_key2Entry.containsKey(key)) {
            handleError("Duplicate key: " + key);
            return;
        }
    }

    private void handleError(String message) {
        // The new Exception carries the caller's stack trace into the log; nothing is thrown.
        LOGGER.error(message, new Exception());
    }

    /**
     * Returns this object's own keys in list order, including duplicates and excluding keys from
     * defaults.
     */
    public List getKeys() {
        final List keys = CollectionFactory.createArrayList();
        for (int i = 0; i < _entries.size(); i++) {
            final Entry entry = (Entry) _entries.get(i);
            keys.add(entry.getKey());
        }
        return keys;
    }

    /**
     * Compares the header comment and then the entries pairwise in list order. Defaults and the
     * detected encoding are ignored, and the same entries in a different order are unequal.
     */
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof UnicodeProperties)) {
            return false;
        }
        final UnicodeProperties bundle = (UnicodeProperties) obj;
        if (! Utils.equals(_comment, bundle._comment)) {
            return false;
        }
        if (_entries.size() != bundle._entries.size()) {
            return false;
        }
        final int count = _entries.size();
        for (int entryIndex = 0; entryIndex < count; entryIndex++) {
            final Entry entry = (Entry) _entries.get(entryIndex);
            final Entry otherEntry = bundle.getEntry(entryIndex);
            if (! entry.equals(otherEntry)) {
                return false;
            }
        }
        return true;
    }

    public int hashCode() {
        int result = 0;
        // Seeds with the comment's hash and folds in each entry's hash in list order, matching
        // what equals compares.
        result = (_comment != null) ? _comment.hashCode() : result;
        final int count = _entries.size();
        for (int entryIndex = 0; entryIndex < count; entryIndex++) {
            final Entry entry = (Entry) _entries.get(entryIndex);
            result = 29 * result + entry.hashCode();
        }
        return result;
    }

    /////////////////////////////////////////////////////////////////
    // Inner Class
    /////////////////////////////////////////////////////////////////

    public class Entry implements Comparable {
        /**
         * One key, value and optional comment. It is an inner class, so setKey can update the
         * owning object's key map.
         */
        private String _comment;
        private String _key;
        private String _value;

        private Entry(final String comment, final String key, final String value) {
            _comment = comment;
            _key = key;
            _value = value;
        }

        /**
         * Orders by the key lowercased in the English locale, so sorting does not depend on the
         * default locale; keys that differ only in case compare equal.
         */
        public int compareTo(final Object o) {
            final Entry entry = (Entry) o;
            final String key = toEnglishLowerCase(_key);
            final String otherKey = toEnglishLowerCase(entry._key);
            return key.compareTo(otherKey);
        }

        private String toEnglishLowerCase(final String text) {
            try {
                return text.toLowerCase(Locale.ENGLISH);
            } catch (Exception e) {
                return text;
            }
        }

        public String getComment() {
            return _comment;
        }

        public void setComment(final String comment) {
            _comment = comment;
        }

        public String getKey() {
            return _key;
        }

        /**
         * Checks the new key against existing keys, then moves the map entry while the entry keeps
         * its place in the list.
         */
        public void setKey(final String key) {
            checkKey(key);
            _key2Entry.remove(_key);
            _key = key;
            _key2Entry.put(_key, this);
        }

        public String getValue() {
            return _value;
        }

        public void setValue(final String value) {
            _value = value;
        }

        public boolean equals(final Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }
            final Entry entry = (Entry) obj;
            if (_comment != null ? !_comment.equals(entry._comment) : entry._comment != null) {
                return false;
            }
            if (!_key.equals(entry._key)) {
                return false;
            }
            if (!_value.equals(entry._value)) {
                return false;
            }

            return true;
        }

        public int hashCode() {
            int result = (_comment != null ? _comment.hashCode() : 0);
            result = 29 * result + _key.hashCode();
            result = 29 * result + _value.hashCode();
            return result;
        }

        /**
         * Writes the comment lines, then the key and value joined by '='. Keys escape every space
         * and values only a leading one, so key "a b" with value " x" becomes "a\ b=\ x".
         */
        private void write(final BufferedWriter bufferedWriter) throws IOException {
            if (_comment != null) {
                writeComment(bufferedWriter, _comment);
            }
            bufferedWriter.write(escape(_key, true));
            bufferedWriter.write('=');
            bufferedWriter.write(escape(_value, false));
            bufferedWriter.write('\n');
        }

    }
}
