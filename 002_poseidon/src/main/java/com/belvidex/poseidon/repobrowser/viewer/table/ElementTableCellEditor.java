package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

/**
 * Edits a value cell of the element table with the editor of the row's viewer.
 */
public class ElementTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	private static final long serialVersionUID = 1L;

	private Object value;

	public Object getCellEditorValue()
	{
		return value;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		this.value = value;
		if (value instanceof DSLAttributeViewer)
		{
			return ((DSLAttributeViewer) value).getEditor();
		}
		return (Component) value;
	}
}
