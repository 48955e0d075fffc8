package com.belvidex.poseidon.repobrowser.viewer.table;

import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.TableColumn;

/**
 * Table column model for the repository browser table viewer items
 */
public class ElementTableColumnModel extends DefaultTableColumnModel
{
	
	private static final long serialVersionUID = -6629539551774026412L;

	// Namne and column sizings.
	private static final int MIN_COLUMN_WIDTH = 5;
	
	
	/**
	 * Constructor
	 */
	public ElementTableColumnModel()
	{
		TableColumn col;
		
		col = new TableColumn(0);
		col.setHeaderValue("Name");
		addColumn(col);
		
		col = new TableColumn(1);
		col.setHeaderValue("Value");
		addColumn(col);
		
		// Only the Name column gets a preferred width of 100. Both columns can shrink to 5 pixels.
		col = getColumn(0);
		col.setMinWidth(MIN_COLUMN_WIDTH);
		col.setPreferredWidth(100);
		
		col = getColumn(1);
		col.setMinWidth(MIN_COLUMN_WIDTH);
	}
	

	/*
	 *  (non-Javadoc)
	 * @see javax.swing.table.DefaultTableColumnModel#getColumnCount()
	 */
	public int getColumnCount()
	{
		// Fixed at 2 to match the two columns added above and ElementTableModel.getColumnCount.
		return 2;
	}


	
	

}
