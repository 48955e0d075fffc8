/*
 * Makes a tool bar that cannot float, draws no background or border, uses rollover buttons, and
 * gives each button added to it a one-pixel margin. Setting the look in updateUI means a
 * look-and-feel change keeps it.
 */
package com.belvidex.swingx;

import java.awt.Component;
import java.awt.Insets;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JToolBar;

public class ToolBarTransparent extends JToolBar {

    public ToolBarTransparent() {
        super();

        setFloatable(false);
    }

    public void updateUI() {
        super.updateUI();

        putClientProperty("JToolBar.isRollover", Boolean.TRUE);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
    }

    public Component add(Component comp, int index) {
        if (comp instanceof AbstractButton) {
            AbstractButton button = (AbstractButton) comp;
            button.setMargin(new Insets(1, 1, 1, 1));
        }
        return super.add(comp, index);
    }

    public Component add(Component comp) {
        // Index -1 appends at the end, and going through add(Component, int) gives buttons added
        // this way the same margin.
        return add(comp, -1);
    }
}
