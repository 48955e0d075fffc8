package com.belvidex.poseidon.repobrowser;

import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer;

import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.eclipse.uml2.uml.Element;

/**
 * The detail panel of the element selected in the trees: tabs with viewers, and Apply and Revert.
 */
public abstract class DSLDetailMediator
{
	protected JTree outlineTree;
	protected JTree inlineTree;
	protected ToolCoordinatorFacet coordinator;
	protected Element element;
	protected boolean readonly;
	protected ErrorRegister errors;
	protected boolean initialBigButtons;
	protected DSLElementViewer attributeViewer;
	protected DSLElementViewer documentationViewer;
	protected JComponent innerErrors;

	public DSLDetailMediator(JTree outlineTree, JTree inlineTree, ToolCoordinatorFacet coordinator, Element element, boolean readonly, ErrorRegister errors, boolean initialBigButtons)
	{
		this.outlineTree = outlineTree;
		this.inlineTree = inlineTree;
		this.coordinator = coordinator;
		this.element = element;
		this.readonly = readonly;
		this.errors = errors;
		this.initialBigButtons = initialBigButtons;
	}

	protected boolean isEvolveOriginal()
	{
		return false;
	}

	protected JComponent makeDetailsVisualComponent(boolean attributes, boolean documentationOnly, boolean useTableView)
	{
		JPanel insetPanel = new JPanel();
		DSLElementViewer viewer = createElementViewer(insetPanel, null, useTableView);
		if (documentationOnly)
		{
			documentationViewer = viewer;
		}
		else
		{
			attributeViewer = viewer;
		}
		viewer.installAttributeEditors(createEmptyModificationListener(), readonly, attributes, documentationOnly);
		return insetPanel;
	}

	protected JComponent makeMetamodelVisualComponent()
	{
		return new JPanel();
	}

	protected JComponent makeErrorsVisualComponent()
	{
		return new JPanel();
	}

	protected DSLAttributeModificationListener createEmptyModificationListener()
	{
		return new DSLAttributeModificationListener()
		{
			public void attributeModified()
			{
				checkButtons();
			}
		};
	}

	protected void refreshErrors(ErrorRegister register, Object located, JComponent errorsComponent, List<String> foundErrors, boolean indirect, Object extra)
	{
	}

	protected void checkButtons()
	{
	}

	protected boolean isElementModified()
	{
		return attributeViewer != null && attributeViewer.hasAnythingBeenModified();
	}

	protected abstract void refreshEnabled();

	protected abstract void addTabs(JTabbedPane tabbedPane);

	protected abstract DSLElementViewer createElementViewer(JPanel insetPanel, Element subsidiary, boolean useTableView);

	public abstract void investigateChange();

	public abstract void executeViewerCommands();

	public abstract void performRevertAction();
}
