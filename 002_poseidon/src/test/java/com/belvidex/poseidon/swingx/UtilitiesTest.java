package com.belvidex.poseidon.swingx;

import static org.junit.Assert.assertEquals;

import javax.swing.JPopupMenu;

import org.junit.Test;

public class UtilitiesTest {

    @Test
    public void separatorOnlyAfterAnItem() {
        JPopupMenu menu = new JPopupMenu();
        Utilities.addSeparator(menu);
        assertEquals(0, menu.getComponentCount());
        menu.add("item");
        Utilities.addSeparator(menu);
        Utilities.addSeparator(menu);
        assertEquals(2, menu.getComponentCount());
    }
}
