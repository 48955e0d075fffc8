package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.Command;

import java.awt.GridBagConstraints;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Views and edits one feature of an element: a label, an editor, and the command that writes the
 * edited value back.
 */
public interface DSLAttributeViewer
{
	public void installAttributeEditor(String label, String toolTip, JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight, boolean includeLabel);

	public JComponent getEditor();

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
