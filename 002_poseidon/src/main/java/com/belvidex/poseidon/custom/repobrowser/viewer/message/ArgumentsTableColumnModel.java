/*
 * Defines the three fixed columns Parameter, Type and Argument. Their model indexes 0, 1 and 2
 * match the column switch in the cell renderer and editor.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

public class ArgumentsTableColumnModel extends DefaultTableColumnModel {
    private static final long serialVersionUID = -6629539551774026412L;
    /**
     * Lets every column shrink to 5 pixels.
     */
    private static final int MIN_COLUMN_WIDTH = 5;

    public ArgumentsTableColumnModel() {
        TableColumn parameterColumn = new TableColumn(0);
        parameterColumn.setHeaderValue("Parameter");
        addColumn(parameterColumn);

        TableColumn typeColumn = new TableColumn(1);
        typeColumn.setHeaderValue("Type");
        addColumn(typeColumn);

        TableColumn argumentColumn = new TableColumn(2);
        argumentColumn.setHeaderValue("Argument");
        addColumn(argumentColumn);

        parameterColumn.setMinWidth(MIN_COLUMN_WIDTH);
        // Only the parameter column gets a preferred width; the other two keep the TableColumn
        // default.
        parameterColumn.setPreferredWidth(100);

        typeColumn.setMinWidth(MIN_COLUMN_WIDTH);

        argumentColumn.setMinWidth(MIN_COLUMN_WIDTH);
    }

    @Override
    public int getColumnCount() {
        return 3;
    }
}
