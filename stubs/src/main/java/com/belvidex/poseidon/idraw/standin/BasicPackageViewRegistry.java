/*
 * Stand-in for the diagram windows of the diagram editor, a renderer that is not rebuilt here:
 * opens the model's diagrams as tabs of a panel of the main window, registers them in the
 * GlobalDiagramRegistry while they are open, and closes them again.
 */
package com.belvidex.poseidon.idraw.standin;

import com.belvidex.poseidon.dsl.DSLPackage;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.dsl.J_DiagramHolder;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.GlobalDiagramRegistry;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repobrowser.DiagramOpenerFacet;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.TransferHandler;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.eclipse.uml2.uml.Namespace;

/**
 * The open diagrams, one tab each; the selected tab is the current diagram view. Listeners hear
 * when a diagram is opened or closed, or its figures change.
 */
public class BasicPackageViewRegistry implements PackageViewRegistryFacet, DiagramOpenerFacet
{
	private final JTabbedPane tabs = new JTabbedPane();
	private final List<BasicDiagramView> views = new ArrayList<BasicDiagramView>();
	private final List<ChangeListener> listeners = new ArrayList<ChangeListener>();
	private TransferHandler dropHandler;

	public JTabbedPane getComponent()
	{
		return tabs;
	}

	/**
	 * The handler that takes drops from the tree on every open diagram.
	 */
	public void setDropHandler(TransferHandler dropHandler)
	{
		this.dropHandler = dropHandler;
	}

	public void addChangeListener(ChangeListener listener)
	{
		listeners.add(listener);
	}

	public DiagramViewFacet getCurrentDiagramView()
	{
		int index = tabs.getSelectedIndex();
		return index < 0 ? null : views.get(index);
	}

	public void openDiagramByUUID(String uuid)
	{
		J_Diagram diagram = (J_Diagram) GlobalSubjectRepository.repository.getTopLevelModel().eResource().getEObject(uuid);
		int index = indexOf(uuid);
		if (index < 0)
		{
			BasicDiagram basic = new BasicDiagram(diagram);
			BasicDiagramView view = new BasicDiagramView(basic);
			view.setTransferHandler(dropHandler);
			basic.addChangeListener(new ChangeListener()
			{
				public void stateChanged(ChangeEvent e)
				{
					fireChanged();
				}
			});
			views.add(view);
			tabs.addTab(diagram.getName(), new JScrollPane(view));
			GlobalDiagramRegistry.registry.addDiagram(basic);
			index = views.size() - 1;
		}
		tabs.setSelectedIndex(index);
		fireChanged();
	}

	/**
	 * Opens the first diagram that the namespace holds, if it has one.
	 */
	public void openDiagram(Namespace namespace)
	{
		J_DiagramHolder holder = DSLPackage.getDiagramHolder(namespace);
		if (holder != null && !holder.getDiagrams().isEmpty())
		{
			openDiagramByUUID(CoreElementHelper.getUuid(holder.getDiagrams().get(0)));
		}
	}

	public void closeDiagramByUUID(String uuid)
	{
		int index = indexOf(uuid);
		if (index >= 0)
		{
			GlobalDiagramRegistry.registry.removeDiagram(views.get(index).getDiagram());
			views.remove(index);
			tabs.removeTabAt(index);
			fireChanged();
		}
	}

	private int indexOf(String uuid)
	{
		for (int index = 0; index < views.size(); index++)
		{
			if (views.get(index).getDiagram().getDiagramReference().getId().equals(uuid))
			{
				return index;
			}
		}
		return -1;
	}

	private void fireChanged()
	{
		for (ChangeListener listener : listeners)
		{
			listener.stateChanged(new ChangeEvent(this));
		}
	}
}
