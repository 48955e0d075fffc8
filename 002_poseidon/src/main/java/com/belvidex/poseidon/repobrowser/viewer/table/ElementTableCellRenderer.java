/*
 * Renders a cell by returning a component owned by that row's attribute viewer instead of painting
 * a value: column 0 gets the viewer's label, every other column its renderer component.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableAttributeViewer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class ElementTableCellRenderer extends DefaultTableCellRenderer
{
	private static final long serialVersionUID = -7547277886344134360L;


	/**
	 * Constructor
	 */
	public ElementTableCellRenderer(  )
	{
	}


	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.DefaultTableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent ( JTable table, Object value,
													 boolean isSelected, boolean hasFocus, int row, int column )
	{
		// Any cell value that is not a TableAttributeViewer makes this cast throw
		// ClassCastException.
		TableAttributeViewer viewer = (TableAttributeViewer) value;
		if( column == 0 )
		{
			return viewer.getLabel();
		}
		else
		{
			return viewer.getRenderer();
		}
	}

}
