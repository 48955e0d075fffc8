package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.eclipse.uml2.uml.Element;

/**
 * Edits the stereotypes applied to an element.
 */
public class StereotypeEditor
{
	protected Element element;
	protected ToolCoordinatorFacet coordinator;
	protected DSLAttributeModificationListener listener;
	protected JPanel panel = new JPanel();

	public StereotypeEditor(Element element, ToolCoordinatorFacet coordinator, DSLAttributeModificationListener listener)
	{
		this.element = element;
		this.coordinator = coordinator;
		this.listener = listener;
	}

	public void setEnabled(boolean enabled)
	{
		panel.setEnabled(enabled);
	}

	public JComponent makeVisualComponent()
	{
		return panel;
	}

	public boolean hasAnythingBeenModified()
	{
		return false;
	}

	public void investigateChange()
	{
	}

	public Command formApplyCommand()
	{
		return null;
	}

	public void revert()
	{
	}
}
