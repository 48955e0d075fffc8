/*
 * Abstract element viewer that lists a model element's attributes and selected references as rows
 * of a name/value table, with optional extra components below it. At construction it copies four
 * name sets from the persistent figure recreator registered for the element: hidden attributes,
 * read-only attributes, included references and read-only references. installAttributeEditors
 * walks the element's class hierarchy and filters features against those sets. It creates one
 * viewer per kept feature through TableViewerFactory, then replaces the inset panel's content with
 * the table and any components from getAdditionalViewers. Revert, change checks, focus checks and
 * the apply command cover both the inherited viewers and additionalViewers. The apply command ends
 * with a UI refresh on both execute and undo.
 */
package com.belvidex.poseidon.repobrowser.viewer.table;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorFacet;
import com.belvidex.poseidon.idraw.foundation.PersistentFigureRecreatorRegistry;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.RepositoryBrowserResourceBundle;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer;
import com.belvidex.poseidon.repository.DSLHierarchyFinder;
import com.belvidex.openapi.swingx.Localizer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

import org.eclipse.emf.common.util.TreeIterator;
import org.eclipse.emf.ecore.EAnnotation;
import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;

public abstract class TableElementViewer extends DSLElementViewer
{
	/**
	 * These four sets are filled once by initProperties and matched by feature name only,
	 * whichever class in the hierarchy declares the feature.
	 */
	private Set<String> hiddenAttributes = new HashSet<String>();
	private Set<String> readOnlyAttributes = new HashSet<String>();
	private Set<String> includedReferences = new HashSet<String>();
	private Set<String> readOnlyReferences = new HashSet<String>();
	
	

	/**
	 * Constructor.
	 * @param coreElement
	 * @param subsidiary
	 * @param insetPanel
	 */
	public TableElementViewer( Element coreElement, Element subsidiary, JPanel insetPanel )
	{
		super(coreElement, subsidiary, insetPanel );
		// initProperties reads the inherited element field, so the superclass constructor must
		// already have set it.
		initProperties();
	}

	
	
	/**
	 * Rebuilt on each installAttributeEditors call and null before the first, which refreshUI
	 * checks for.
	 */
	protected JTable elementTable;
	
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
		
		// Rows follow hierarchy order, and within each class its attributes come before its
		// references.
		for( EClass cls : sortedHierarchy )
		{						
			List<EAttribute> attrs = new ArrayList<EAttribute>();
			List<EReference> refs = new ArrayList<EReference>();
			
			// When attributes is false nothing is collected, so this loop adds no rows.
			if( attributes )
			{
				// Add the attributes and references..
				for (TreeIterator<EObject> iter = cls.eAllContents(); iter.hasNext();)
				{
					Object obj = iter.next();
					if( obj instanceof EAttribute )
					{
						EAttribute attr = (EAttribute) obj;						
						// An attribute is dropped if the superclass rule rejects it or its name is
						// in hiddenAttributes.
						if( !rejectAttribute(attr,documentationOnly) )
						{
							attrs.add( (EAttribute) obj );
						}
					}
					else if( obj instanceof EReference )
					{						
						EReference ref = (EReference) obj;
						// References are opt-in, unlike attributes, so only names listed in
						// includedReferences get a row.
						if( !rejectReference(ref) )
						{
							refs.add( (EReference) obj );
						}
					}
				}
			}
					
			if( !attrs.isEmpty() || !refs.isEmpty() )
			{
				String name = cls.getName();
				if(name.equals("J_DiagramHolder"))
				{
					name = "Diagram information";
				}							
				
				for (EAttribute attr : attrs) {
					EObject container = attr.eContainer();
					// eAllContents also walks into EAnnotations, so attributes held by an
					// annotation whose source is duplicates are collected but skipped here.
					if (container instanceof EAnnotation) {
						EAnnotation annotation = (EAnnotation) container;
						if ("duplicates".equals(annotation.getSource())) {
							continue;
						}
					}
					// The read-only state from checkReadOnly is fixed into the viewer when it is
					// made; the readonly flag below disables the editor on top of that.
					DSLAttributeViewer viewer = makeAttributeViewer(element, attr, listener);
					viewers.add( viewer );
					// Uses the localized text when the bundle has one, otherwise the raw feature
					// name.
					String label = getLocalizedPropertyLabel(attr);
					viewer.installAttributeEditor(label, "", insetPanel, gbcLeft, gbcRight, !documentationOnly);
					if(readonly)
					{
						// Disabling the editor also makes the cell non-editable, through
						// ElementTableModel.isCellEditable.
						viewer.getEditor().setEnabled(false);
					}
				}				
				for (EReference ref : refs) {					
					DSLAttributeViewer viewer = makeAttributeViewer(element, ref, listener);
					viewers.add( viewer );
					String label = getLocalizedPropertyLabel(ref);
					viewer.installAttributeEditor(label, "", insetPanel, gbcLeft, gbcRight, !documentationOnly);
					if(readonly)
					{
						viewer.getEditor().setEnabled(false);
					}
				}
			}

		}
		
		// Removes what the installAttributeEditor calls placed in the panel; the viewers stay in
		// viewers and supply the table's cells.
		insetPanel.removeAll();
		
		elementTable = new ElementTable();
		// The model gets a snapshot of viewers, so viewers added later do not become rows.
		elementTable.setModel( new ElementTableModel(new ArrayList<DSLAttributeViewer>(viewers)) ); 
		elementTable.setColumnModel( new ElementTableColumnModel() );
		// Sizing the viewport to the full table makes the scroll pane ask for room for every row
		// instead of JTable's default viewport size.
		elementTable.setPreferredScrollableViewportSize(elementTable.getPreferredSize());
		elementTable.doLayout();
		JScrollPane scrollPane = new JScrollPane(elementTable);
		
		// Subclasses receive the already cleared insetPanel, and the table is built before they
		// are asked.
		List<Component> additionalViewers = getAdditionalViewers(element, listener,readonly, attributes, documentationOnly,insetPanel);

		insetPanel.setLayout(new BorderLayout() );
		// In NORTH the table keeps its preferred height, and any additional components take the
		// CENTER space that remains.
		insetPanel.add( scrollPane, BorderLayout.NORTH );
		
		if (additionalViewers.size() > 0) {
			// One grid row per component, so three components each get a third of the height.
			JPanel additionalViewersPanels = new JPanel(new GridLayout(
					additionalViewers.size(), 1));

			Iterator<Component> i = additionalViewers.iterator();
			while (i.hasNext()) {
				Component attributeViewer = (Component) i.next();
				additionalViewersPanels.add(attributeViewer);
			}

			insetPanel.add(additionalViewersPanels,BorderLayout.CENTER);
		}		
		
	}
	
	
	/**
	 * Subclasses can override this to add additional viewers below the table.
	 * 
	 * @param element
	 * @param listener
	 * @param readonly
	 * @param attributes
	 * @param documentationOnly
	 * @param insetPanel
	 * @return a list of viewers
	 */
	public List<Component> getAdditionalViewers( Element element, DSLAttributeModificationListener listener,
			boolean readonly, boolean attributes, boolean documentationOnly, JPanel insetPanel ) 
	{
		// The default adds nothing, so only the table is shown.
		List<Component> additionalViewers = new ArrayList<Component>();
		return additionalViewers;
	}
			
	

	// Listeners for edit/update.
	protected List<DSLAttributeViewer> additionalViewers = new ArrayList<DSLAttributeViewer>();
	/**
	 * Components that refreshUI repaints. Neither this list nor additionalViewers is filled from
	 * getAdditionalViewers' result, so subclasses must add to them for their components to be
	 * refreshed, reverted, checked or applied.
	 */
	protected List<Component> additionalEditorsForRefresh = new ArrayList<Component>();


	/**
	 * @param fature
	 * @return the localized label, or the feature name if there is none
	 */
	protected String getLocalizedPropertyLabel(EStructuralFeature fature)
	{
		String name = fature.getName();
		// A missing bundle entry returns null, and the raw feature name is then used, so
		// ownedParameter would show as ownedParameter.
		String label = Localizer.getInstance().get(RepositoryBrowserResourceBundle.BUNDLE,name);
		return label==null? name : label;
	}	
	
	
	
	/**
	 * Reads the hidden and read-only features from the element's recreator.
	 */
	private void initProperties()
	{
		// A recreator must be registered for the element or the calls below throw
		// NullPointerException; the collections are copied, so later changes to them are not seen.
		PersistentFigureRecreatorFacet recreator = PersistentFigureRecreatorRegistry.registry.retrieveRecreatorBySemanticElement( element );
		hiddenAttributes.addAll(recreator.getHiddenAttributes());
		readOnlyAttributes.addAll(recreator.getReadOnlyAttributes());
		includedReferences.addAll(recreator.getIncludedReferences());
		readOnlyReferences.addAll(recreator.getReadOnlyReferences());		
	}
	
	
	
	/**
	 * @param attr
	 * @return true if the attribute should not be included.
	 */
	protected boolean rejectAttribute( EAttribute attr, boolean documentationOnly )
	{
		boolean rejectAttribute = super.rejectAttribute(attr, documentationOnly);
		
		String name = attr.getName();
				
		// The superclass rule always runs first, and the hidden set can only add rejections.
		return rejectAttribute || hiddenAttributes.contains(name);
	}
	
	
	
	/**
	 * @param ref
	 * @return true if the reference should not be included.
	 */
	protected boolean rejectReference(EReference ref)
	{
		// The superclass reference rule is not consulted, so includedReferences alone decides.
		String name = ref.getName();
		
		// For the table
		return !includedReferences.contains(name);				
	}
	
	
	
	/**
	 * @param feature
	 * @return true if the feature is read-only
	 */
	protected boolean checkReadOnly(EStructuralFeature feature)
	{
		// A read-only result from the superclass always wins; otherwise the feature's own kind
		// selects which set is checked.
		boolean checkReadOnly = super.checkReadOnly(feature);
		if( checkReadOnly )
		{
			return checkReadOnly;
		}
		
		String featureName = feature.getName();

		if( feature instanceof EAttribute )
		{
			return readOnlyAttributes.contains(featureName);
		}
		else if( feature instanceof EReference )
		{
			return readOnlyReferences.contains(featureName);
		}
		else
		{
			// A feature that is neither an attribute nor a reference is treated as read-only.
			return true;
		}		
	}
	
	
	/*
	 *  (non-Javadoc)
	 * @see com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer#makeAttributeViewer(com.belvidex.poseidon.dsl.CoreElement, org.eclipse.emf.ecore.EStructuralFeature, com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener)
	 */
	protected DSLAttributeViewer makeAttributeViewer( Element element,
											  EStructuralFeature feature, DSLAttributeModificationListener listener )
	{
		// The read-only flag is decided here per feature and passed to the shared factory, which
		// picks the viewer type.
		TableViewerFactory tableViewerFactory = TableViewerFactory.getInstance();
		boolean readOnly = checkReadOnly(feature);
		
		return tableViewerFactory.makeAttributeViewer(element,feature,listener,readOnly);
	}
	
	
	/**
	 * Revert the text back to the initially loaded value. 
	 */
	public void revert()
	{
		// Inherited viewers are reverted first, then the additional ones, and only then is the UI
		// repainted so it shows the reverted values.
		super.revert();
						
		for( DSLAttributeViewer viewer : additionalViewers )
		{
			viewer.revert();
		}		
				
		refreshUI();
	}
	
	
	
	public void investigateChange()
	{
		// Runs the inherited check first, then the same check on every additional viewer.
		super.investigateChange();
		for (DSLAttributeViewer viewer : additionalViewers) {
			viewer.investigateChange();
		}
	}	
	
	
	/**
	 * @return true if anything has been modified
	 */
	public boolean hasAnythingBeenModified()
	{
		// Stops at the first modified viewer: inherited viewers are checked first, then the
		// additional ones.
		boolean result = super.hasAnythingBeenModified();
		if( result )
		{
			return true;
		}
				
		for( DSLAttributeViewer viewer : additionalViewers )
		{
			if( viewer.isModified() )
			{
				return true;
			}
		}
		
		return false;
	}
	
	
	
	/**
	 * @return true if one of the text editors has the focus
	 */
	public boolean doTextEditorsHaveFocus()
	{
		// Returns true on the first viewer with focus, inherited ones first, then the additional
		// viewers.
		boolean result = super.doTextEditorsHaveFocus();
		if( result )
		{
			return true;
		}
		
		for( DSLAttributeViewer viewer : additionalViewers )
		{	
				if( viewer.hasFocus() )
				{
					return true;
				}
		
		}
		
		return false;
	}	
	
	
	/**
	 * @return an apply command for this viewer
	 */
	public CompositeCommand formApplyCommand()
	{
		// The superclass may return null; an empty composite is used then so the additional
		// viewers' commands and the refresh are still collected.
		CompositeCommand applyCommand = super.formApplyCommand();
		if( applyCommand == null )
		{
			applyCommand = new CompositeCommand( "", "" );
		}
		
		for( DSLAttributeViewer viewer : additionalViewers )
		{
			applyCommand.addCommand( viewer.formApplyCommand() );			
		}
		
		// The refresh runs both when the command executes and when it is undone, so the table
		// always shows the model's current values.
		AbstractCommand refreshCommand = new AbstractCommand("",""){
			private static final long serialVersionUID = -4865653377398836162L;
			public void execute(boolean isTop) {					
				refreshUI();
			}
			public void unExecute() {
				refreshUI();
			}										
		};
		
		// Added last so the refresh runs after every attribute change in the composite.
		applyCommand.addCommand(refreshCommand);
		
		return applyCommand;
	}
	
	
	
	/**
	 * Repaints the table and the additional editors.
	 */
	protected void refreshUI()
	{
		// The table is null until installAttributeEditors has run.
		if( elementTable != null )
		{
			elementTable.repaint();
		}
		
		for( Component component : additionalEditorsForRefresh )
		{
			// Tables among the extra components are laid out and revalidated before repainting,
			// since changed values can change their cell sizes.
			if( component instanceof JTable )
			{
				JTable table = (JTable)component;
				table.doLayout();
				table.revalidate();
				table.invalidate();
			}
			
			component.repaint();
		}
		

	}

		
	

}
