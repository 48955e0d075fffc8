/*
 * Table viewer contract: on top of the editor, it supplies the component that shows the value
 * inside a table cell.
 */
package com.belvidex.poseidon.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;

import javax.swing.JComponent;

public interface TableAttributeViewer extends DSLAttributeViewer
{
	public JComponent getRenderer();
}
