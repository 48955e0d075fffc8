/*
 * A JTable that uses one shared renderer and one shared editor for every cell, both made once in
 * the constructor through overridable factory methods. It highlights the selected rows and the row
 * under the mouse in the same way. A private mouse listener keeps the hovered row in
 * rollOverRowIndex and repaints when it changes. prepareRenderer then gives hovered or selected
 * rows the selection background and all other rows the table background.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.event.MouseInputAdapter;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

public class ElementTable extends JTable
{
	private static final long serialVersionUID = 8690665641498284515L;

	// REnderer and editor which operate on the TableAttributeViewer objects.
	protected TableCellRenderer cellRenderer;
	protected TableCellEditor cellEditor;	
	
	/**
	 * Constructor
	 */
	public ElementTable()
	{
		initComponent();
	}
	
	
	
	/**
	 * Initialise the component.
	 */
	private void initComponent()
	{
		// These factory methods run from the constructor, so a subclass override runs before that
		// subclass's own fields are initialised.
		cellRenderer = createRenderer();
		cellEditor = createEditor();
		
		setPreferredScrollableViewportSize(null);
		setGridColor( Color.LIGHT_GRAY );
		// Fixed row height in pixels, used for every row whatever the viewer components would
		// prefer.
		setRowHeight(17);
		
		// One listener is registered twice because mouseMoved arrives only through the motion
		// listener and mouseExited only through the plain mouse listener.
		RollOverListener lst = new RollOverListener();
		addMouseMotionListener( lst );		
		addMouseListener(lst);		
		
		setSelectionBackground( SELECTION_BACKGROUND );
		
	}
	
	
	protected TableCellRenderer createRenderer()
	{
		return new ElementTableCellRenderer();		
	}
	
	
	protected TableCellEditor createEditor()
	{
		return new ElementTableCellEditor();
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.JTable#getCellRenderer(int, int)
	 */
	public TableCellRenderer getCellRenderer ( int row, int column )
	{
		// Row and column are ignored; ElementTableCellRenderer itself picks the label or the value
		// component by column.
		return cellRenderer;
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.JTable#getCellEditor(int, int)
	 */
	public TableCellEditor getCellEditor ( int row, int column )
	{
		return cellEditor;
	}

	
	

	private class RollOverListener extends MouseInputAdapter
	{

		/*
		 *  (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited ( MouseEvent e )
		{
			rollOverRowIndex = -1;
			repaint();
		}

		/*
		 *  (non-Javadoc)
		 * @see java.awt.event.MouseAdapter#mouseMoved(java.awt.event.MouseEvent)
		 */
		public void mouseMoved ( MouseEvent e )
		{
			// rowAtPoint gives -1 below the last row, which also clears the highlight; the repaint
			// happens only when the row changes, not on every pixel of movement.
			int row = rowAtPoint( e.getPoint() );

			if ( row != rollOverRowIndex )
			{
				rollOverRowIndex = row;
				repaint();
			}
		}

	}	


	// Index of the row the mouse is over.
	private int rollOverRowIndex = -1;
	
	private static final Color SELECTION_BACKGROUND = new Color(245, 250, 254);
	
	
	/*
	 *  (non-Javadoc)
	 * @see javax.swing.JTable#prepareRenderer(javax.swing.table.TableCellRenderer, int, int)
	 */
	public Component prepareRenderer ( TableCellRenderer renderer, int row,
									   int column )
	{
		JComponent preparedRenderer = (JComponent) super.prepareRenderer(
				renderer, row, column );

		// The background is set on every call because the components come from the viewers and
		// keep their last colour; for example, a hovered but unselected row 3 still gets
		// getSelectionBackground.
		if ( !isRowSelected( row ) && row != rollOverRowIndex )
		{
			preparedRenderer.setBackground( getBackground() );
		}
		else
		{
			preparedRenderer.setBackground( getSelectionBackground() );
		}

		return preparedRenderer;
	}



	public int getRollOverRowIndex()
	{
		return rollOverRowIndex;
	}

}
