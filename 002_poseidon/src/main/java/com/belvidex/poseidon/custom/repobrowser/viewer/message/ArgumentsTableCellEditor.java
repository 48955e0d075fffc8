/*
 * Gives the table the components of the row's ArgumentAttributeViewer to edit in place, chosen by
 * column.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

public class ArgumentsTableCellEditor extends AbstractCellEditor implements TableCellEditor {
    private static final long serialVersionUID = 619429324300533019L;

    public Object getCellEditorValue() {
        // The edit stays in the viewer's own text field, so the table receives no value back.
        return null;
    }

    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        // The model returns the same viewer for every column: column 0 gives the parameter label,
        // 1 the type label, and any other index the text field.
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
