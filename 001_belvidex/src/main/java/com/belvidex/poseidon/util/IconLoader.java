package com.belvidex.poseidon.util;

import java.net.URL;

import javax.swing.ImageIcon;

/**
 * Loads icons from the class path folder "icons/". The file is name + ext; when that has no
 * extension, ".png" and then ".gif" are tried. Missing icons give null.
 */
public class IconLoader {

    private static final String FOLDER = "icons/";

    private static final String[] EXTENSIONS = {"", ".png", ".gif"};

    private static final IconLoader INSTANCE = new IconLoader();

    private IconLoader() {
    }

    public static IconLoader getIconLoader() {
        return INSTANCE;
    }

    public ImageIcon get(String name) {
        return get(name, "");
    }

    public ImageIcon get(String name, String ext) {
        return get(name, ext, IconLoader.class.getClassLoader());
    }

    public ImageIcon get(String name, String ext, ClassLoader classLoader) {
        String fileName = name + ext;
        for (int i = 0; i < EXTENSIONS.length; i++) {
            if (i > 0 && fileName.indexOf('.') >= 0) {
                break;
            }
            URL url = classLoader.getResource(FOLDER + fileName + EXTENSIONS[i]);
            if (url != null) {
                return new ImageIcon(url);
            }
        }
        return null;
    }
}
