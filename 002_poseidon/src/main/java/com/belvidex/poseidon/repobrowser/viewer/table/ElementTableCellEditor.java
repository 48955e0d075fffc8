package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a row of the ElementTable with the editor of the row's viewer; the value stays in the
 * viewer until Apply.
 */
public class ElementTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 3528236001734460577L;

	private DSLAttributeViewer viewer;

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		viewer = (DSLAttributeViewer) value;
		return viewer.getEditor();
	}

	public Object getCellEditorValue()
	{
		return viewer;
	}
}
