/*
 * A table of argument rows whose cells are drawn and edited with each row viewer's own components,
 * through ArgumentsTableCellRenderer and ArgumentsTableCellEditor.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.message;

import com.belvidex.poseidon.repobrowser.viewer.table.ElementTable;

import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ArgumentsTable extends ElementTable {
    private static final long serialVersionUID = 8117305571554079877L;

    @Override
    protected TableCellRenderer createRenderer() {
        return new ArgumentsTableCellRenderer();
    }

    @Override
    protected TableCellEditor createEditor() {
        return new ArgumentsTableCellEditor();
    }

    public void customUpdate() {
        // Replaces the inherited renderer and editor fields with fresh instances; called after the
        // row list has been swapped.
        this.cellRenderer = createRenderer();
        this.cellEditor = createEditor();
    }
}
