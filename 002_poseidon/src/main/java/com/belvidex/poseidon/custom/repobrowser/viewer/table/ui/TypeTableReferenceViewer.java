/*
 * Lets the user change the type of a typed UML element by picking it from a combo box in a table
 * row. initListModel fills the combo with an optional null entry, the repository's primitive types
 * and every Type the repository finds, sorts them by name and selects the element's current type.
 * Each selection notifies the modification listener and recolours the line. areValuesEqual
 * compares the selected type with the model's type. formApplyCommand records both types in an
 * undoable command that sets them on getCastedElement, and the constructor makes properties that
 * belong to an association read-only.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NameElementComparator;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.TypedElement;

public class TypeTableReferenceViewer extends BaseTableReferenceViewer {
	
	/**
	 * When true, initListModel adds a null entry so the user can choose no type; it is sorted
	 * along with the other entries.
	 */
	protected boolean useNullValue	= true;
	
	public TypeTableReferenceViewer( Element element, 
										EStructuralFeature attribute, 
										DSLAttributeModificationListener listener, 
										boolean readOnly) 
	{
		super( element, attribute, listener, readOnly );		

		// A property with an association overrides the readOnly argument, so
		// installAttributeEditor disables its combo box.
		if (element instanceof Property) {
			Property p1 = (Property) element;
			Association as = p1.getAssociation();			
			
			if (as != null) {
				this.readOnly = true;
			}
		}
	}

	public JComponent installAttributeEditor( final JPanel jp,
											   final GridBagConstraints gbcLeft, 
											   final GridBagConstraints gbcRight )
	{
		// The combo box must be stored in editor before getComboBox is called, because getComboBox
		// only casts editor.
		this.editor = new JComboBox();
		JComboBox jcb = getComboBox();
				
		jcb.setRenderer( new NamedElementComboBoxRenderer() );			
		this.setupComboBox( jcb );
					
		editor.setBorder( BorderFactory.createLineBorder( Color.WHITE, 1 ) );
		editor.setEnabled( !readOnly );
		
		JScrollPane scroller = new JScrollPane( editor );
		
		// Every selection change notifies the modification listener and recolours the line at
		// once.
		jcb.addActionListener( new ActionListener() {
			public void actionPerformed( ActionEvent e ) {
				listener.attributeModified();
				colourLine();
			}				
		});
		
		jp.add( scroller, gbcRight );
		// Both constraints move down one row, even though only gbcRight is used here, so the left
		// and right columns stay aligned for the next attribute editor.
		gbcLeft.gridy++;
		gbcRight.gridy++;
		
		return editor;
	}
	
	protected void initListModel(JComboBox jcb) {
				
		DefaultComboBoxModel dcbModel = 
			(DefaultComboBoxModel)jcb.getModel();		
		dcbModel.removeAllElements();
		
		List<Type> allTypes = new ArrayList<Type>();
		
		if (useNullValue) {
			allTypes.add(null);
		}
		
		// Get the repository
		SubjectRepositoryFacet srf =
			GlobalSubjectRepository.repository;
		// Get the commons
		CustomCommonRepositoryFunctions crf =
			(CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
			
		// The singleton must be a CustomCommonRepositoryFunctions, otherwise this cast throws
		// ClassCastException.
		List<Type> primitives = (List<Type>) crf.findPrimitiveTypes(srf);
		
		allTypes.addAll(primitives);
					
		// The repository returns Elements, so the instanceof check below keeps only the Types
		// before they are added.
		List<Element> srv = 
			srf.findAllElementsOfType( Type.class, false );
				
		// keep only the Type items
		for (Iterator iter = srv.iterator(); iter.hasNext();) {

			Element coe = (Element) iter.next();
			
			if (coe instanceof Type) {
				allTypes.add( (Type) coe );
			}
		}    

		Collections.sort(allTypes, 
				new NameElementComparator());
		
		// set element into combo box model
		for (Type type : allTypes) {			
			dcbModel.addElement(type);
		}
		
		// Selecting the model value last makes the combo start equal to the model, so
		// getCurrentValue and getModelValue agree until the user picks another entry.
		Object oldElement = this.getModelValue();
		dcbModel.setSelectedItem(oldElement);
	}
			
	/**
	 * It returns the selected Type model element.
	 */
	protected Object getCurrentValue()
	{
		JComboBox cb = getComboBox();
		
		return cb.getSelectedItem();
	}

	/**
	 * Returns the xref object's value. 
	 */
	protected Object getModelValue()
	{
		TypedElement casted = getCastedElement();
		
		if (casted != null) {
			return CoreElementHelper.undeleted(casted.getType());
		} else {		
			return null;
		}
	}
	
	
	/**
	 * Get the appropriate element that is used to store the xref information
	 * 
	 * It simply returns this.element casted to a TypedElement by default
	 * but subclasses can overwrite it for correct operation
	 */
	protected TypedElement getCastedElement() {		
		return (TypedElement) element;
	}	

	/**
	 * Two nulls are equal, a null and a non-null are different, and otherwise Type.equals decides;
	 * for example, no type in the model and the null entry selected counts as unchanged.
	 */
	protected boolean areValuesEqual(Object modelValue, Object currentValue) 
	{
		Type modelType = getTypeValue(modelValue);
		Type currentType = getTypeValue(currentValue);
		
		if (modelType != null && currentType != null)
			return modelType.equals(currentType);
		else if (modelType == null && currentType == null)
			return true;
		return false;
	}
	
	private Type getTypeValue( Object value) {
		return (Type)value;
	}	
	
	public void revert()
	{
		// Restores the combo box selection to the model's current type and recolours the line to
		// match.
		Type oldType = (Type)getModelValue();
		this.getComboBox().setSelectedItem(oldType);
		this.colourLine();
	}
	
	protected void trackLatestValue( Object newValue)	{
		this.getComboBox().setSelectedItem( newValue );
	}

	public Command formApplyCommand()
	{
		// Returns null when the selection matches the model. The old and new types are read once,
		// when the command is created, so later changes in the combo do not alter what execute and
		// unExecute apply.
		if ( !isModified() )
			return null;
		
		return new AbstractCommand( "", "" ) {
			private static final long serialVersionUID = -5957468349795569227L;
			
			private final Type oldValue = (Type)getModelValue();
			private final Type newValue = (Type)getCurrentValue();
			
			public void execute(boolean isTop)
			{
				TypedElement casted = getCastedElement();
				// execute and unExecute do nothing when getCastedElement returns null.
				if (casted != null) {
					casted.setType( newValue );
				}
			}
	
			/**
			 * Undoes the changes to the element.
			 */
			public void unExecute()
			{
				TypedElement casted = getCastedElement();
				if (casted != null) {
					casted.setType( oldValue );
				}
			}
		};
	}
	
	private JComboBox getComboBox() {		
		return (JComboBox) editor;
	}		
}
