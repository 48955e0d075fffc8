/*
 * Stores a license tag whose value is a whole map, converting it to and from bytes with standard
 * Java object serialization. addData writes the serialized map into a BinaryBuffer, and the nested
 * Create factory reverses that, reading the bytes back through an ObjectInputStream that only
 * resolves class names starting with "java." or "com.belvidex." before handing the map to a
 * subclass-supplied create(flags, Map). fillHtmlWithValue renders the entries as an HTML
 * definition list, and equality and hashing both come from the map alone.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.anvil.kernel.utils.BinaryBuffer;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class LicenseTagMap extends LicenseTag {
    private static final ILogger LOGGER = LoggerRegistry.getLogger( "com.belvidex.anvil.kernel.keymodel.LicenseTagMap" );

    /**
     * Held exactly as passed to the constructor, so later changes to the caller's map show up in
     * this tag's bytes, HTML and hash.
     */
    private final Map _map;

    public LicenseTagMap(LicenseTagType type, long flags, Map value) {
        super(type, flags);
        // A null map is rejected here because every other method dereferences _map without
        // checking.
        if (value == null) {
            throw new IllegalArgumentException("The argument value is not allowed to be null.");
        }
        _map = value;
    }

    public Map getMap() {
        return _map;
    }

    /**
     * Writes one dt/dd pair per entry in the map's own iteration order; keys and values go through
     * StringBuffer.append(Object), so a null key or value prints as "null". An empty map gives
     * just the opening and closing dl lines.
     */
    protected void fillHtmlWithValue(StringBuffer resultBuffer, String indent) {
        resultBuffer.append("\n");
        Set entrySet = _map.entrySet();

        resultBuffer.append(indent);
        resultBuffer.append("<dl>\n");
        Iterator entryIterator = entrySet.iterator();
        while (entryIterator.hasNext()) {
            Map.Entry entry = (Map.Entry) entryIterator.next();
            Object key = entry.getKey();
            Object value = entry.getValue();

            resultBuffer.append(indent);
            resultBuffer.append("\t<dt>");
            resultBuffer.append(key);
            resultBuffer.append("</dt>\n");

            resultBuffer.append(indent);
            resultBuffer.append("\t<dd>");
            resultBuffer.append(value);
            resultBuffer.append("</dd>\n");
        }

        resultBuffer.append(indent);
        resultBuffer.append("</dl>\n");
    }

    /**
     * Every key and value in the map must be serializable; otherwise writeObject throws, the error
     * is logged, and nothing at all is added to the buffer.
     */
    public void addData(BinaryBuffer bytes) {
        try {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            ObjectOutputStream objectOutputStream = new ObjectOutputStream(byteArrayOutputStream);
            objectOutputStream.writeObject(_map);
            objectOutputStream.flush();
            // The stream is closed before toByteArray so the byte array holds the complete
            // serialized form.
            objectOutputStream.close();
            byte[] objectBytes = byteArrayOutputStream.toByteArray();
            bytes.addByteArray(objectBytes);
        } catch (IOException e) {
            LOGGER.error("", e);
        }
    }

    /**
     * Only the maps are compared, so this stays consistent with hashCode, which also uses only the
     * map.
     */
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!( o instanceof LicenseTagMap )) return false;

        final LicenseTagMap licenseTagMap = (LicenseTagMap) o;

        if (!_map.equals(licenseTagMap._map)) return false;

        return true;
    }

    public int hashCode() {
        return _map.hashCode();
    }

    public static abstract class Create extends LicenseTag.Create {
        public Create() {
        }

        public abstract LicenseTag create(long flags, Map value);

        /**
         * Reads the byte array back out of the buffer and deserializes it. Any IOException
         * (including the InvalidClassException raised below for a refused class or a non-map
         * result) or ClassNotFoundException ends in a null return, so callers must handle null.
         */
        public LicenseTag create(long flags, BinaryBuffer bytes) {
            BinaryBuffer.Iterator iterator = bytes.getIterator(1024);
            byte[] byteArray = iterator.getByteArray();

            ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(byteArray);
            try {
                ObjectInputStream objectInputStream = new ObjectInputStream(byteArrayInputStream) {
                    // Each class named in the stream is checked before it is loaded, so a refused
                    // name aborts the read before any object of that class is built.
                    protected Class resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!isResolvable(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Class not permitted in license tag data");
                        }
                        return super.resolveClass(desc);
                    }
                };
                Object object = objectInputStream.readObject();
                // A stream holding a single null also fails here; it is reported with the name
                // "null".
                if (!( object instanceof Map )) {
                    throw new InvalidClassException(object == null ? "null" : object.getClass().getName(), "License tag data is not a map");
                }
                Map map = (Map) object;
                final LicenseTag licenseTag = create( flags, map );
                return licenseTag;
            } catch (IOException e) {
                LOGGER.error("", e);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Strips array brackets to find the element class. For "[[Ljava.lang.String;" dimensions
         * is 2, the remainder "Ljava.lang.String;" becomes "java.lang.String", and the prefix test
         * passes; "[I" is allowed because the remainder "I" is a one-letter primitive code;
         * "org.example.Foo" has no brackets and fails the prefix test.
         */
        private static boolean isResolvable(String className) {
            int dimensions = 0;
            while (dimensions < className.length() && className.charAt(dimensions) == '[') {
                dimensions++;
            }
            String name = className.substring(dimensions);
            if (dimensions > 0) {
                if (name.length() == 1) {
                    return true;
                }
                // The L...; wrapper is only removed for array names, so a plain class name
                // beginning with "L" is tested unchanged.
                if (name.startsWith("L") && name.endsWith(";")) {
                    name = name.substring(1, name.length() - 1);
                }
            }
            return name.startsWith("java.") || name.startsWith("com.belvidex.");
        }
    }
}
