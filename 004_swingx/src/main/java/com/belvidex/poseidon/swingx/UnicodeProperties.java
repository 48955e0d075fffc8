package com.belvidex.poseidon.swingx;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * A data structure similar to java.util.Properties.
 * <p/>
 * Deviations from the original java.util.Properties:
 * <uL>
 * <li>Supports comments of multiple lines</li>
 * <li>Tracks the charset encoding read from the BOM</li>
 * <li>Uses entries instead of a simple property list; thus preserves order, supports entry-specific
 * comments, ...</li>
 * <li>If no BOM (byte order mark) is present, UTF-8 is assumed.</li>
 * <li>Does not swallow IOExceptions while loading</li>
 * </uL>
 */
public class UnicodeProperties {
    private static final String KEY_TERMINATING_CHARS = "=: \t\r\n\f";
    private static final String WHITE_SPACE_CHARS = " \t\r\n\f";
    private static final String STRICT_KEY_VALUE_SEPARATOR_CHARS = "=:";
    private UnicodeEncoding _encoding;
    private String _comment;
    private List<Entry> _entries = new ArrayList<Entry>();
    private HashMap<String, Entry> _key2Entry = new HashMap<String, Entry>();
    private UnicodeProperties _defaults;

    /**
     * Constructs empty properties data structure.
     */
    public UnicodeProperties() {
    }

    public void setDefaults(UnicodeProperties defaults) {
        _defaults = defaults;
    }

    /**
     * Reads a properties file. If charsetName is null, the UTF_8 is used as the default charset if no BOM is found.
     *
     * @param charsetName May be null or a charset code that is supported by java, e.g. ISO-8859-1. null is recommended to achive the highest
     *                    compability possible.
     */
    public void load(String charsetName, BufferedInputStream inputStream) throws IOException {
        if (charsetName == null) {
            // With no charset given, the BOM decides the encoding and UTF-8 is the fallback. Only
            // this path records _encoding.
            _encoding = UnicodeEncoding.readBom(inputStream, UnicodeEncoding.UTF_8);
            charsetName = _encoding.getCharsetName();
        }
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, charsetName));
        String line;
        StringBuffer currentComment = null;
        // Comment lines before the first blank line become the file comment, but only if no entry
        // comes first. Later comment blocks attach to the next entry.
        boolean acceptHeaderComment = true;
        while ((line = reader.readLine()) != null) {
            // Trimming turns whitespace-only lines into blank lines and allows an indented '#' or
            // '!'.
            line = line.trim();
            if (line.length() == 0) {
                // Empty line.
                if (acceptHeaderComment) {
                    if (currentComment != null) {
                        _comment = new String(currentComment);
                        currentComment = null;
                    }
                    acceptHeaderComment = false;
                } // End of if.
                // else ignore this blank line.
            } else {
                char firstChar = line.charAt(0);
                if (firstChar == '#' || firstChar == '!') {
                    // I've got a comment.
                    if (currentComment == null) {
                        currentComment = new StringBuffer();
                    }
                    // The marker and the blanks around it are dropped, and each line ends with
                    // '\n', so "# a" then "! b" yields "a\nb\n".
                    currentComment.append(line.substring(1).trim());
                    currentComment.append('\n');
                } else {
                    // An entry before any blank line closes the header, so the comment above it
                    // belongs to this entry.
                    acceptHeaderComment = false;
                    // I've got an entry line.
                    if (isLineContinued(line)) {
                        line = line.substring(0, line.length() - 1);
                        StringBuffer buffer = new StringBuffer(line);
                        // Follow-up lines are trimmed before testing, as the first line is. Each
                        // piece is trimmed, which drops indentation. The block also ends at end
                        // of stream.
                        while ((line = reader.readLine()) != null) {
                            line = line.trim();
                            if (!isLineContinued(line)) {
                                // Last line of continued block.
                                buffer.append(line.trim());
                                break;
                            } // else still continued.
                            line = line.substring(0, line.length() - 1);
                            buffer.append(line.trim());
                        } // End of while.
                        line = new String(buffer);
                    }
                    // End of if.
                    int lineLength = line.length();
                    // The key ends at the first unescaped '=', ':' or blank. A backslash skips the
                    // next char, so in "a\=b=c" the key text is "a\=b" and the value is "c".
                    int separatorIndex = 0;
                    for (; separatorIndex < lineLength; separatorIndex++) {
                        char currentChar = line.charAt(separatorIndex);
                        if (currentChar == '\\') {
                            separatorIndex++; // Escaped char, skip one more char.
                        } else {
                            if (KEY_TERMINATING_CHARS.indexOf(currentChar) != -1) {
                                break; // Reached key/value separator or white space.
                            }
                        }
                    } // End of for.

                    // The value starts after blanks, at most one '=' or ':', then more blanks. "k
                    // = v", "k:v" and "k v" all give value "v", while "k == v" gives "= v".
                    int valueIndex = separatorIndex;

                    for (; valueIndex < lineLength;) {
                        if (WHITE_SPACE_CHARS.indexOf(line.charAt(valueIndex)) != -1) {
                            valueIndex++;
                        } else {
                            break; // Reached a non-white-space char.
                        }
                    } // End of for.

                    if (valueIndex < lineLength) {
                        if (STRICT_KEY_VALUE_SEPARATOR_CHARS.indexOf(line.charAt(valueIndex)) != -1) {
                            valueIndex++;
                        }
                    } // End of if.

                    for (; valueIndex < lineLength;) {
                        if (WHITE_SPACE_CHARS.indexOf(line.charAt(valueIndex)) != -1) {
                            valueIndex++;
                        } else {
                            break; // Reached a non-white-space char.
                        }
                    } // End of for.

                    String keyWithEscapes = line.substring(0, separatorIndex);
                    // A key alone gives an empty value.
                    String valueWithEscapes = (valueIndex < lineLength ? line.substring(valueIndex, lineLength) : "");
                    String key = UnicodeProperties.unescape(keyWithEscapes);
                    String value = UnicodeProperties.unescape(valueWithEscapes);
                    String comment = null;

                    if (currentComment != null) {
                        // The pending comment is stored verbatim, like the header comment, and only
                        // this one entry takes it.
                        comment = new String(currentComment);
                        currentComment = null;
                    } // End of if.

                    addEntry(comment, key, value);
                }
                // End of if.
            }
            // End of if.
        } // End of while.
    }

    /**
     * Adds an entry and returns it.
     */
    public Entry addEntry(String comment, String key, String value) {
        checkKey(key);
        Entry entry = new Entry(comment, key, value);
        // _entries keeps file order and _key2Entry serves lookups. checkKey reports through
        // handleError, whose body is empty, so a duplicate key is still added and the map then
        // holds the later entry.
        _entries.add(entry);
        _key2Entry.put(entry.getKey(), entry);
        return entry;
    }

    private void checkKey(
            String key) {
        if (key == null) {
            handleError("Key must not be null.");
        } else if (key.length() == 0) {
            handleError("Key must not be empty.");
        } else if (_key2Entry.containsKey(key)) {
            handleError("Duplicate key: " + key);
        } // End of if.
    }

    private void handleError(String message) {
    }

    /**
     * An odd count of trailing backslashes means continuation. An even count is escaped
     * backslashes, so raw text a\\ ends the line and a\\\ continues it.
     */
    private boolean isLineContinued(String line) {
        int trailingBackslashCount = 0;

        for (int index = line.length() - 1; index >= 0; index--) {
            if (line.charAt(index) == '\\') {
                trailingBackslashCount++;
                continue;
            }
            break;
        }

        return (trailingBackslashCount % 2 == 1);
    }

    /**
     * Gets the entry associated with the specified key.
     *
     * @return May be Null if no such key exists.
     */
    public Entry getEntry(String key) {
        // A local entry wins. A missing key falls through the defaults chain and gives null only
        // when every level lacks it.
        Entry entry = _key2Entry.get(key);
        if (entry == null && _defaults != null) {
            return _defaults.getEntry(key);
        } else {
            return entry;
        }
    }

    public String getProperty(String key) {
        Entry entry = getEntry(key);
        if (entry == null) {
            return null;
        } else {
            return entry.getValue();
        }
    }

    /**
     * Converts encoded &#92;uxxxx to unicode chars and changes special saved chars to their original forms
     * <p/>
     *
     * @param escapedString A string or line in the file. Has to be unicode.
     * @return The converted value if the string is an encoded value. Has to be unicode.
     */
    public static String unescape(String escapedString) {
        int length = escapedString.length();
        StringBuffer buffer = new StringBuffer(length);
        int mainIndex = 0;

        while (mainIndex < length) {
            char c = escapedString.charAt(mainIndex++);

            if (c != '\\') {
                buffer.append(c);
                continue;
            }

            c = escapedString.charAt(mainIndex++);

            if (c == 'u') {
                int value = 0;
                for (int subIndex = 0; subIndex < 4; subIndex++) {
                    c = escapedString.charAt(mainIndex++);
                    final int digitValue = getHexDigitValue(c);
                    value = (value << 4) + digitValue;
                } // End of for.
                buffer.append((char) value);
            } else {
                switch (c) {
                case 't':
                    c = '\t';
                    break;

                case 'r':
                    c = '\r';
                    break;

                case 'n':
                    c = '\n';
                    break;

                case 'f':
                    c = '\f';
                    break;
                } // End of switch.

                buffer.append(c);
            }
        }

        return buffer.toString();
    }

    /**
     * Both upper- and lower-case hex digits are accepted.
     */
    private static int getHexDigitValue(
            char c) {
        switch (c) {
        case '0':
        case '1':
        case '2':
        case '3':
        case '4':
        case '5':
        case '6':
        case '7':
        case '8':
        case '9':
            return c - '0';

        case 'a':
        case 'b':
        case 'c':
        case 'd':
        case 'e':
        case 'f':
            return c - 'a' + 10;

        case 'A':
        case 'B':
        case 'C':
        case 'D':
        case 'E':
        case 'F':
            return c - 'A' + 10;

        default:
            throw new IllegalArgumentException("Not a hex digit.");
        } // End of switch.
    }

    /**
     * Represents an entry in a properties file starting with an optional comment sequence followed by a key followed by the value.
     */
    public class Entry
            implements Comparable {
        private String _comment;
        private String _key;
        private String _value;

        private Entry(
                String comment,
                String key,
                String value) {
            _comment = comment;
            _key = key;
            _value = value;
        }

        /**
         * Sorts case insensitive
         *
         * @param o must be an Entry.
         */
        public int compareTo(Object o) {
            Entry entry = (Entry) o;
            String key = toEnglishLowerCase(_key);
            String otherKey = toEnglishLowerCase(entry._key);
            return key.compareTo(otherKey);
        }

        private String toEnglishLowerCase(String text) {
            try {
                // If lower-casing fails, the text is used as is and that comparison becomes
                // case-sensitive.
                return text.toLowerCase(Locale.ENGLISH);
            } catch (Exception ex) {
                return text; // Nothing serious happens when ignoring the case 100%.
            }
        }

        public String getComment() {
            return _comment;
        }

        public void setComment(
                String comment) {
            _comment = comment;
        }

        public String getKey() {
            return _key;
        }

        public void setKey(
                String key) {
            // The map key is swapped, while the entry keeps its place in _entries.
            checkKey(key);
            _key2Entry.remove(_key);
            _key = key;
            _key2Entry.put(_key, this);
        }

        public String getValue() {
            return _value;
        }

        public void setValue(
                String value) {
            _value = value;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (!(obj instanceof Entry)) {
                return false;
            }

            final Entry entry = (Entry) obj;

            // The comment may be null, while key and value are compared directly.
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

        @Override
        public int hashCode() {
            int result;
            result = (_comment != null ? _comment.hashCode() : 0);
            // Uses the same three fields as equals, combined with the factor 29.
            result = 29 * result + _key.hashCode();
            result = 29 * result + _value.hashCode();
            return result;
        }
    }
}
