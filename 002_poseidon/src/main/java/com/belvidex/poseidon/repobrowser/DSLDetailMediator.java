package com.belvidex.poseidon.repobrowser;

import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer;
import com.belvidex.poseidon.repository.DSLHierarchyFinder;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.uml2.uml.Element;

/**
 * The detail panel of one element: tabs of viewers (see addTabs) above Apply and Revert. Apply runs
 * the viewers' edits as one command through the coordinator; Revert puts the model's values back
 * into the viewers. The buttons are enabled only while something is edited.
 */
public class DSLDetailMediator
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
	/**
	 * The errors that the Errors tab lists.
	 */
	protected DefaultListModel innerErrors = new DefaultListModel();

	private JPanel visualComponent;
	private JButton applyButton;
	private JButton revertButton;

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

	/**
	 * The panel is built on first use.
	 */
	public JComponent getVisualComponent()
	{
		if (visualComponent == null)
		{
			visualComponent = new JPanel(new BorderLayout());
			JTabbedPane tabs = new JTabbedPane();
			addTabs(tabs);
			visualComponent.add(tabs, BorderLayout.CENTER);

			applyButton = new JButton(Localizer.localize(RepositoryBrowserResourceBundle.Apply));
			applyButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					executeViewerCommands();
					checkButtons();
				}
			});
			revertButton = new JButton(Localizer.localize(RepositoryBrowserResourceBundle.Revert));
			revertButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent e)
				{
					performRevertAction();
				}
			});
			if (!initialBigButtons)
			{
				Font small = applyButton.getFont().deriveFont(applyButton.getFont().getSize2D() - 1);
				applyButton.setFont(small);
				revertButton.setFont(small);
			}
			JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
			buttons.add(applyButton);
			buttons.add(revertButton);
			visualComponent.add(buttons, BorderLayout.SOUTH);

			refreshEnabled();
			checkButtons();
		}
		return visualComponent;
	}

	public Element getElement()
	{
		return element;
	}

	/**
	 * True only for the original modelling tool, which shows the form view, stereotypes, metamodel,
	 * documentation and errors tabs as well; this program shows the property table alone.
	 */
	protected boolean isEvolveOriginal()
	{
		return false;
	}

	protected void addTabs(JTabbedPane tabbedPane)
	{
		tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Attributes), makeDetailsVisualComponent(true, false, true));
	}

	/**
	 * A viewer of the element in a panel of its own; the documentation viewer when documentationOnly,
	 * the attribute viewer otherwise.
	 */
	protected JComponent makeDetailsVisualComponent(boolean attributes, boolean documentationOnly, boolean useTableView)
	{
		JPanel insetPanel = new JPanel();
		DSLElementViewer viewer = createElementViewer(insetPanel, null, useTableView);
		viewer.install(createModificationListener(), readonly, attributes, documentationOnly);
		if (documentationOnly)
		{
			documentationViewer = viewer;
		}
		else
		{
			attributeViewer = viewer;
		}
		return useTableView ? insetPanel : new JScrollPane(insetPanel);
	}

	protected DSLElementViewer createElementViewer(JPanel insetPanel, Element subsidiary, boolean useTableView)
	{
		return new DSLElementViewer(element, subsidiary, insetPanel);
	}

	/**
	 * The metaclass of the element and its supertypes, most specific first.
	 */
	protected JComponent makeMetamodelVisualComponent()
	{
		DefaultListModel names = new DefaultListModel();
		for (EClass cls : new DSLHierarchyFinder(element).findSortedHierarchy())
		{
			names.addElement(cls.getName());
		}
		JPanel panel = new JPanel(new BorderLayout());
		panel.add(new JLabel(Localizer.localize(RepositoryBrowserResourceBundle.MetaclassHierarchyFor) + " " + element.eClass().getName()), BorderLayout.NORTH);
		panel.add(new JScrollPane(new JList(names)), BorderLayout.CENTER);
		return panel;
	}

	protected JComponent makeErrorsVisualComponent()
	{
		return new JScrollPane(new JList(innerErrors));
	}

	/**
	 * Lists the errors of the element.
	 */
	@SuppressWarnings("unchecked")
	protected void refreshErrors(ErrorRegister errors, Object located, DefaultListModel innerErrors, List errs, boolean indirect, Object subject)
	{
		innerErrors.clear();
		if (errs != null)
		{
			for (Object error : errs)
			{
				innerErrors.addElement(error);
			}
		}
	}

	/**
	 * Edits are reported here; the viewers look at the model again and the buttons follow.
	 */
	protected DSLAttributeModificationListener createModificationListener()
	{
		return new DSLAttributeModificationListener()
		{
			public void attributeModified()
			{
				investigateChange();
			}
		};
	}

	protected DSLAttributeModificationListener createEmptyModificationListener()
	{
		return new DSLAttributeModificationListener()
		{
			public void attributeModified()
			{
			}
		};
	}

	protected void refreshEnabled()
	{
		if (attributeViewer != null)
		{
			attributeViewer.setEnabled(!readonly);
		}
	}

	public void investigateChange()
	{
		if (attributeViewer != null)
		{
			attributeViewer.investigateChange();
		}
		checkButtons();
	}

	protected boolean isElementModified()
	{
		return (attributeViewer != null && attributeViewer.hasAnythingBeenModified())
			|| (documentationViewer != null && documentationViewer.hasAnythingBeenModified());
	}

	protected void checkButtons()
	{
		if (applyButton != null)
		{
			boolean modified = isElementModified();
			applyButton.setEnabled(modified);
			revertButton.setEnabled(modified);
		}
	}

	public void executeViewerCommands()
	{
		CompositeCommand command = attributeViewer.formApplyCommand();
		if (command != null && !command.isEmpty())
		{
			coordinator.executeCommandAndUpdateViews(command);
		}
	}

	public void performRevertAction()
	{
		attributeViewer.revert();
		checkButtons();
	}
}
