package com.belvidex.poseidon.swingx;

import javax.swing.JPopupMenu;

/**
 * Menu helpers.
 */
public class Utilities {

    private Utilities() {
    }

    /**
     * Adds a separator, unless the menu is empty or already ends with one.
     */
    public static void addSeparator(JPopupMenu menu) {
        int count = menu.getComponentCount();
        if (count > 0 && !(menu.getComponent(count - 1) instanceof JPopupMenu.Separator)) {
            menu.addSeparator();
        }
    }
}
