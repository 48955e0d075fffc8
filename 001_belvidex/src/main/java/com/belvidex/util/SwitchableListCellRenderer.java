/*
 * Swing list renderer base that adds an HTML display flag, true by default; this class only stores
 * and returns the flag.
 */
package com.belvidex.util;

import javax.swing.DefaultListCellRenderer;
import javax.swing.ListCellRenderer;

public abstract class SwitchableListCellRenderer extends DefaultListCellRenderer {

    private boolean _displayHtml = true;

    public boolean isDisplayHtml() {
        return _displayHtml;
    }

    public void setDisplayHtml(boolean displayHtml) {
        _displayHtml = displayHtml;
    }

}
