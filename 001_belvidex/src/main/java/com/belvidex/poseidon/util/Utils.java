package com.belvidex.poseidon.util;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.StandardCopyOption;
import java.util.Locale;

/**
 * General helpers: configuration folders, paths, locales.
 */
public class Utils {

    /**
     * The system property that, when set, names the folder that stands for every edition's
     * configuration folder, so that runs and tests can use a folder of their own.
     */
    private static final String CONFIG_DIR_PROPERTY = "belvidex.config.dir";

    /** The edition of this build, e.g. "PE". */
    public static final String EDITION = BuildPropertiesBasic.getEditionShort();

    private Utils() {
    }

    /**
     * Null-safe equality.
     */
    public static boolean equals(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * -1, 0 or 1.
     */
    public static int getSign(int value) {
        return Integer.signum(value);
    }

    public static boolean isMacOs() {
        return System.getProperty("os.name", "").startsWith("Mac");
    }

    /**
     * A locale from "ll", "ll_CC" or "ll_CC_variant" (the variant may hold further '_');
     * "" gives null.
     */
    public static Locale createLocale(String localeSpec) {
        if (localeSpec.length() == 0) {
            return null;
        }
        String[] parts = localeSpec.split("_", 3);
        return new Locale(parts[0], parts.length > 1 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
    }

    /**
     * The configuration folder of an edition: ~/.poseidon/EDITION, or the folder that the system
     * property belvidex.config.dir names.
     */
    public static String getConfigDir(String edition) {
        return getConfigDir(".poseidon", edition);
    }

    /**
     * The configuration folder that version 2 used for an edition: ~/.poseidon2/EDITION, or the
     * folder that the system property belvidex.config.dir names.
     */
    public static String getPoseidon2ConfigDir(String edition) {
        return getConfigDir(".poseidon2", edition);
    }

    private static String getConfigDir(String folder, String edition) {
        String configDir = System.getProperty(CONFIG_DIR_PROPERTY);
        if (configDir == null) {
            configDir = System.getProperty("user.home") + File.separator + folder + File.separator
                    + edition;
        }
        return new File(resolveUserHomePath(configDir)).getAbsolutePath();
    }

    /**
     * Replaces a leading "~" or "${user.home}" by the user's home folder.
     */
    public static String resolveUserHomePath(String path) {
        String home = System.getProperty("user.home");
        if (path.startsWith("${user.home}")) {
            return home + path.substring("${user.home}".length());
        }
        if (path.equals("~") || path.startsWith("~/") || path.startsWith("~" + File.separator)) {
            return home + path.substring(1);
        }
        return path;
    }

    /**
     * The folder named by the system property, or else by defaultDirectory; "~" is resolved.
     */
    public static File getDirectoryFromSystemProperty(String propertyKey, String defaultDirectory) {
        return new File(resolveUserHomePath(System.getProperty(propertyKey, defaultDirectory)));
    }

    /**
     * The file name in configDir; when it does not exist yet, it is first copied from the class
     * path resource.
     */
    public static File getOrRestoreConfigurationFile(File configDir, String fileName,
            String resourceName, ClassLoader classLoader) throws IOException {
        File file = new File(configDir, fileName);
        if (!file.exists()) {
            restore(file, resourceName, classLoader);
        }
        return file;
    }

    /**
     * Copies the class path resource over the file name in configDir and returns the file.
     */
    public static File restoreAndGetConfigurationFile(File configDir, String fileName,
            String resourceName) throws IOException {
        File file = new File(configDir, fileName);
        restore(file, resourceName, Utils.class.getClassLoader());
        return file;
    }

    private static void restore(File file, String resourceName, ClassLoader classLoader)
            throws IOException {
        InputStream inputStream = classLoader.getResourceAsStream(resourceName);
        if (inputStream == null) {
            throw new IOException("Resource " + resourceName + " not found.");
        }
        try {
            file.getAbsoluteFile().getParentFile().mkdirs();
            java.nio.file.Files.copy(inputStream, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } finally {
            Files.close(inputStream);
        }
    }

    /**
     * Java Web Start, whose desktop integration this worked around, is gone from the Java
     * runtimes the program runs on: there is nothing to set up.
     */
    public static void setupWebstartDesktopIntegrationFix() {
    }

    /**
     * Counterpart of setupWebstartDesktopIntegrationFix(); nothing to undo.
     */
    public static void shutdownWebstartDesktopIntegrationFix() {
    }
}
