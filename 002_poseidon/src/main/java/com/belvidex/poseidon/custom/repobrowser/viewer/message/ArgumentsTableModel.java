/*
 * Holds the rows of the arguments table, one ArgumentAttributeViewer per row, and returns that
 * viewer as the value of each of the row's three cells.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ArgumentsTableModel extends AbstractTableModel {
    private static final long serialVersionUID = -4531368473419219540L;
    private List<ArgumentAttributeViewer> parameters = new ArrayList<ArgumentAttributeViewer>();
    public ArgumentsTableModel(List<ArgumentAttributeViewer> parameters) {
        // Copies the given list, so later changes to the caller's list do not affect the rows. The
        // list from getParameters is the live one.
        this.parameters.addAll(parameters);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        return parameters.size();
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // The column is ignored; the renderer and editor choose the component by column.
        return parameters.get(rowIndex);
    }

    @Override public boolean isCellEditable(int rowIndex, int columnIndex) {
        // Column 0, the parameter name, is read-only; the type and argument cells accept editing.
        return columnIndex != 0;
    }

    public List<ArgumentAttributeViewer> getParameters() {
        return parameters;
    }
}
