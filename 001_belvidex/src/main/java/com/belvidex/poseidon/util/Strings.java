package com.belvidex.poseidon.util;

import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * String helpers.
 */
public class Strings {

    private static final char[] HEX_DIGITS = "0123456789ABCDEF".toCharArray();

    private Strings() {
    }

    /**
     * True for null and "".
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * Null-safe equality: two nulls are equal.
     */
    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Removes the leading white space.
     */
    public static String trimLeft(String s) {
        int start = 0;
        while (start < s.length() && Character.isWhitespace(s.charAt(start))) {
            start++;
        }
        return s.substring(start);
    }

    /**
     * Resolves the escapes of a properties file: backslash-u and four hex digits, \t, \r, \n and
     * \f; a backslash before any other character stands for that character.
     *
     * @throws IllegalArgumentException for a malformed backslash-u escape
     */
    public static String unescape(String escaped) {
        int length = escaped.length();
        StringBuffer buffer = new StringBuffer(length);
        int index = 0;
        while (index < length) {
            char c = escaped.charAt(index++);
            if (c != '\\' || index == length) {
                buffer.append(c);
                continue;
            }
            c = escaped.charAt(index++);
            if (c == 'u') {
                if (index + 4 > length) {
                    throw new IllegalArgumentException("Malformed \\uxxxx encoding in " + escaped);
                }
                int value = 0;
                for (int i = 0; i < 4; i++) {
                    int digit = Character.digit(escaped.charAt(index++), 16);
                    if (digit < 0) {
                        throw new IllegalArgumentException("Malformed \\uxxxx encoding in " + escaped);
                    }
                    value = (value << 4) + digit;
                }
                c = (char) value;
            } else if (c == 't') {
                c = '\t';
            } else if (c == 'r') {
                c = '\r';
            } else if (c == 'n') {
                c = '\n';
            } else if (c == 'f') {
                c = '\f';
            }
            buffer.append(c);
        }
        return buffer.toString();
    }

    /**
     * The upper-case hex digit of the lowest four bits.
     */
    public static char toHexDigit(int value) {
        return HEX_DIGITS[value & 0xF];
    }

    public static String repeat(char c, int count) {
        char[] chars = new char[Math.max(count, 0)];
        java.util.Arrays.fill(chars, c);
        return new String(chars);
    }

    /**
     * s followed by padChar up to the given length; a longer s is returned unchanged.
     */
    public static String rightPad(String s, int length, char padChar) {
        return s + repeat(padChar, length - s.length());
    }

    /**
     * Spaces followed by s up to the given length; a longer s is returned unchanged.
     */
    public static String leftPad(String s, int length) {
        return repeat(' ', length - s.length()) + s;
    }

    /**
     * The first count characters of s, or s itself when it is shorter.
     */
    public static String left(String s, int count) {
        return s.length() <= count ? s : s.substring(0, count);
    }

    public static String createStringFromAsciiBytes(byte[] bytes) {
        return new String(bytes, StandardCharsets.US_ASCII);
    }

    public static byte[] getAsciiBytes(String s) {
        return s.getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The elements' strings joined by the separator.
     */
    public static String createConcatenation(List elements, String separator) {
        StringBuffer buffer = new StringBuffer();
        for (Iterator iterator = elements.iterator(); iterator.hasNext();) {
            buffer.append(iterator.next());
            if (iterator.hasNext()) {
                buffer.append(separator);
            }
        }
        return buffer.toString();
    }

    /**
     * One line per map entry, "key ...... value", in the map's order: each key is filled up with
     * padChar to the longest key, so that the values line up. With rightAlignKeys the fill goes
     * before the key; with rightAlignValues the values are left-padded with spaces to the longest
     * value.
     */
    public static String[] getPaddedKeyValueList(Map keyValues, char padChar,
            boolean rightAlignKeys, boolean rightAlignValues) {
        int keyLength = 0;
        int valueLength = 0;
        for (Iterator iterator = keyValues.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            keyLength = Math.max(keyLength, String.valueOf(entry.getKey()).length());
            valueLength = Math.max(valueLength, String.valueOf(entry.getValue()).length());
        }
        String[] result = new String[keyValues.size()];
        int i = 0;
        for (Iterator iterator = keyValues.entrySet().iterator(); iterator.hasNext();) {
            Map.Entry entry = (Map.Entry) iterator.next();
            String key = String.valueOf(entry.getKey());
            String value = String.valueOf(entry.getValue());
            String fill = repeat(padChar, keyLength - key.length());
            result[i++] = (rightAlignKeys ? fill + key : key + " " + fill) + " "
                    + (rightAlignValues ? leftPad(value, valueLength) : value);
        }
        return result;
    }

    /**
     * Breaks every line of s that is longer than width into lines of width characters.
     */
    public static String wrap(String s, int width) {
        StringBuffer buffer = new StringBuffer(s.length() + s.length() / width + 1);
        int column = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\n') {
                column = 0;
            } else if (column == width) {
                buffer.append('\n');
                column = 1;
            } else {
                column++;
            }
            buffer.append(c);
        }
        return buffer.toString();
    }
}
