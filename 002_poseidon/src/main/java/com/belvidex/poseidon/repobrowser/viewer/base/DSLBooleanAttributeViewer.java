package com.belvidex.poseidon.repobrowser.viewer.base;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;

/**
 * Boolean feature: the subclass supplies the editor, this class the command that sets the value.
 */
public abstract class DSLBooleanAttributeViewer extends DSLAttributeViewerBase
{
	protected boolean readOnly;

	public DSLBooleanAttributeViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener);
		this.readOnly = readOnly;
	}

	public Command formApplyCommand()
	{
		if (!isModified())
		{
			return null;
		}
		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = 2216052480735937826L;

			final Object oldValue = getModelValue();
			final Object newValue = getCurrentValue();

			public void execute(boolean isTop)
			{
				element.eSet(attribute, newValue);
			}

			public void unExecute()
			{
				element.eSet(attribute, oldValue);
			}
		};
	}
}
