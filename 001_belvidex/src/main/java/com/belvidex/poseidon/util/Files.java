package com.belvidex.poseidon.util;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

/**
 * File helpers.
 */
public class Files {

    private Files() {
    }

    public static byte[] readFile(File file) throws IOException {
        return java.nio.file.Files.readAllBytes(file.toPath());
    }

    /**
     * Replaces the file's content; missing parent folders are created.
     */
    public static void writeFile(File file, byte[] bytes) throws IOException {
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
        java.nio.file.Files.write(file.toPath(), bytes);
    }

    public static Properties readPropertiesFromUrl(URL url) throws IOException {
        Properties properties = new Properties();
        InputStream inputStream = url.openStream();
        try {
            properties.load(inputStream);
        } finally {
            close(inputStream);
        }
        return properties;
    }

    /**
     * Closes quietly; null is allowed.
     */
    public static void close(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // nothing left to do with a stream that fails to close
            }
        }
    }
}
