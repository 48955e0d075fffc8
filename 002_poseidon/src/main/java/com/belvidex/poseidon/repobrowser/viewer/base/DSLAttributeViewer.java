package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.Command;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Shows and edits one feature of an element.
 */
public interface DSLAttributeViewer
{
	public void installAttributeEditor(String label, String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel);

	public JComponent getEditor();

	/**
	 * @return the label shown in the first column, or null
	 */
	public JComponent getLabel();

	public void revert();

	public void investigateChange();

	public boolean isModified();

	public boolean hasFocus();

	/**
	 * @return the command that applies the edit, or null when nothing was changed
	 */
	public Command formApplyCommand();
}
