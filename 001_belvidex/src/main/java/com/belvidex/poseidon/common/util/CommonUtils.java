package com.belvidex.poseidon.common.util;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;
import java.util.regex.Pattern;

/**
 * Helpers shared by the program's parts.
 */
public class CommonUtils {

    private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s.]+");

    private CommonUtils() {
    }

    public static int compare(long a, long b) {
        return Long.compare(a, b);
    }

    /**
     * null sorts before any value.
     */
    public static int compare(Long a, Long b) {
        if (a == null || b == null) {
            return a == b ? 0 : (a == null ? -1 : 1);
        }
        return a.compareTo(b);
    }

    /**
     * The text without its '.' characters, e.g. "host.example.org" gives "hostexampleorg".
     */
    public static String removeDots(String text) {
        return text.replace(".", "");
    }

    /**
     * True for an address of the form name@domain.tld.
     */
    public static boolean checkEmail(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * The folder the class was loaded from: the folder that holds its jar, or the class folder.
     * Falls back to the working directory.
     */
    public static File getInstallationDirectory(Class clazz) {
        CodeSource codeSource = clazz.getProtectionDomain().getCodeSource();
        if (codeSource != null && codeSource.getLocation() != null) {
            try {
                File location = new File(codeSource.getLocation().toURI());
                return location.isFile() ? location.getParentFile() : location;
            } catch (URISyntaxException e) {
                // fall through to the working directory
            } catch (IllegalArgumentException e) {
                // not a file URL
            }
        }
        return new File(System.getProperty("user.dir"));
    }
}
