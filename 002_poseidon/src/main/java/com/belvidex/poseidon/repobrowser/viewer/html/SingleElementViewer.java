/*
 * Shows one named attribute of a model element as a single wrapping text editor that fills the
 * inset panel. installAttributeEditors walks the element's class hierarchy from
 * DSLHierarchyFinder. In each class it searches the contained EAttributes for one whose name
 * equals the configured feature name, wraps the match in a SingleElementStringViewer and adds it
 * to the inherited viewers list. The panel's content is then replaced by a scroll pane around that
 * viewer's editor.
 */
package com.belvidex.poseidon.repobrowser.viewer.html;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer;
import com.belvidex.poseidon.repository.DSLHierarchyFinder;

import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.List;

import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public class SingleElementViewer extends DSLElementViewer
{
	
	
	/**
	 * Constructor.
	 * 
	 * @param coreElement
	 * @param subsidiary
	 * @param insetPanel
	 * @param structualFeratureToView name of the attribute to show
	 */
	public SingleElementViewer( Element coreElement, Element subsidiary, JPanel insetPanel,String structualFeratureToView  )
	{
		super(coreElement, subsidiary, insetPanel );
		// The name given here is compared with EAttribute names using exact, case-sensitive
		// equals.
		this.structualFeratureName = structualFeratureToView;
	}
	
	// Members	
	private String structualFeratureName = "name";
	/**
	 * Holds the most recently created matching viewer; it stays null when nothing matched, and
	 * that decides what the scroll pane wraps at the end.
	 */
	private DSLAttributeViewer viewer;
	
	
	/**
	 * 
	 * @param element
	 * @param listener
	 * @param readonly
	 * @param attributes
	 * @param documentationOnly
	 */
	protected void installAttributeEditors( Element element, DSLAttributeModificationListener listener,
							boolean readonly, boolean attributes, boolean documentationOnly )
	{
		
		DSLHierarchyFinder hierarchyFinder = new DSLHierarchyFinder(element);
		List<EClass> sortedHierarchy = hierarchyFinder.findSortedHierarchy();
		
		GridBagConstraints gbcLeft = new GridBagConstraints(); // 0 0 row col
		GridBagConstraints gbcRight = new GridBagConstraints(); // 1 0
		
		for( EClass cls : sortedHierarchy )
		{						
			if( attributes )
			{
				// Find the attribute to show..
				for (TreeIterator<EObject> iter = cls.eAllContents(); iter.hasNext();)
				{
					Object obj = iter.next();
					if( obj instanceof EAttribute )
					{
						EAttribute eAttribute = (EAttribute) obj;
						if( eAttribute.getName().equals(structualFeratureName) )
						{
							boolean checkReadOnly = checkReadOnly(eAttribute);
							viewer = new SingleElementStringViewer(element, eAttribute, listener, checkReadOnly);
							viewers.add(viewer);
							// Both text arguments are empty strings, so no label text is supplied
							// for this single editor.
							viewer.installAttributeEditor("", "", insetPanel, gbcLeft, gbcRight, !documentationOnly);
							if(readonly)
							{
								viewer.getEditor().setEnabled(false);
							}
							// Only this class's search ends here; later classes in the hierarchy
							// are still searched, so a later match replaces viewer while the
							// earlier one stays in viewers.
							break;
						}
					}
				}
			}
			

		}
		
		// Drops whatever the installAttributeEditor call placed in the panel, so only the scroll
		// pane added below remains.
		insetPanel.removeAll();
		
		// With no matching attribute the scroll pane is built with a null view and shows an empty
		// area.
		JScrollPane scrollPane = new JScrollPane(viewer!=null?viewer.getEditor():null);
		
		// A one-cell grid makes the scroll pane fill the whole panel.
		insetPanel.setLayout(new GridLayout(1,1) );
		insetPanel.add( scrollPane );
		
	}
		
	
		
}
