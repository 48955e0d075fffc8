/*
 * Table model with one row per attribute viewer and exactly two columns. Both cells of a row
 * return the same viewer object, and the renderer and editor choose the label or value part by
 * column. The viewers are copied into the model's own list at construction, so later changes to
 * the caller's list do not change the rows.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;

import java.util.ArrayList;
import java.util.List;

import javax.swing.table.AbstractTableModel;

public class ElementTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -4531368473419219540L;

	
	private List<DSLAttributeViewer> viewers = new ArrayList<DSLAttributeViewer>();
	
	
	/**
	 * Constructor
	 */
	public ElementTableModel( List<DSLAttributeViewer> viewers  )
	{
		this.viewers.addAll(viewers);
	}

	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.TableModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		return 2;
	}

	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.TableModel#getRowCount()
	 */
	public int getRowCount()
	{
		return viewers.size();
	}

	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.TableModel#getValueAt(int, int)
	 */
	public Object getValueAt(int row, int column)
	{
		// The column is ignored; for row r both cells give viewers.get(r).
		return viewers.get(row);
	}

	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.TableModel#isCellEditable(int, int)
	 */
	public boolean isCellEditable(int row, int column)
	{
		// The first column is read-only, all others determined by the editor.
		
		if( column == 0 )
		{
			return false;
		}
		else
		{			
			DSLAttributeViewer viewer = (DSLAttributeViewer)getValueAt(row,column);
			// A value cell is editable exactly when the viewer's editor is enabled, so disabling
			// the editor for read-only display also blocks table editing.
			return viewer.getEditor().isEnabled();			
		}
	}



	/**
	 * Returns the model's own list, not a copy.
	 */
	public List<DSLAttributeViewer> getViewers()
	{
		return viewers;
	}


	
}
