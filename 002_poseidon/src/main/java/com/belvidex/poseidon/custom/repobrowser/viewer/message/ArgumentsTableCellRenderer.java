/*
 * Draws each cell with the live components of the row's ArgumentAttributeViewer, so the table
 * shows the same labels and text field that the editor hands out.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ArgumentsTableCellRenderer extends DefaultTableCellRenderer {
    private static final long serialVersionUID = 218114955545163401L;

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // isSelected and hasFocus are ignored and no DefaultTableCellRenderer styling is applied;
        // the viewer's components are returned as they are.
        ArgumentAttributeViewer attributeViewer = (ArgumentAttributeViewer) value;

        if (column == 0) {
            return attributeViewer.getParameter();
        } else if (column == 1) {
            return attributeViewer.getType();
        } else {
            return attributeViewer.getEditor();
        }
    }
}
