/*
 * Edits an activity edge's weight as text stored as the first body of an OpaqueExpression.
 * getModelValue returns the edge's weight, or null for any other element. getStringFromModelValue
 * turns that weight into the text shown, which is empty when there is no OpaqueExpression or it
 * has no bodies. areValuesEqual compares the field text with that first body. The command replaces
 * all bodies with the new text, first creating an OpaqueExpression if the weight is missing or of
 * another kind, and undo writes back the captured old text.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.UMLFactory;

public class WeightTableReferenceViewer extends BaseTableReferenceViewer {
	
	public WeightTableReferenceViewer( Element element,
						EStructuralFeature attribute,
						DSLAttributeModificationListener listener,
						boolean readOnly )
	{		
		super( element, attribute, listener, readOnly );
	}
	
	public JComponent installAttributeEditor( final JPanel jp,					                                      
											 final GridBagConstraints gbcLeft,
		                                      final GridBagConstraints gbcRight )
	{
		this.editor = new JTextField();
		Object oldValue = getModelValue();
		
		editor .setBorder( BorderFactory.createLineBorder( Color.WHITE, 1 ) );
		
		// The field starts with the weight's first body, or "" when there is none.
		String value = getStringFromModelValue( oldValue );
		JTextField jtf = getTextField();
		jtf.setText( value );
		
		editor.setEnabled( !readOnly );
		
		JScrollPane scroller = new JScrollPane( editor );
		
		jtf.addKeyListener( new KeyAdapter() {
						   			
				public void keyTyped(KeyEvent e) {
	                   		
					jp.revalidate();
				}

				public void keyReleased(KeyEvent e) {
	                   		
					listener.attributeModified();
					colourLine();
				}           		
		});
											
		jp.add( scroller, gbcRight );	
		gbcLeft.gridy++;
		gbcRight.gridy++;
		
		return editor;
	}
	
	protected boolean areValuesEqual(Object modelValue, Object currentValue) 
	{
		// Only an OpaqueExpression model value paired with String field text is compared here. An
		// expression with no bodies and an empty field count as equal, so that row is not marked
		// modified. Other pairs, such as a null weight, go to the base comparison.
		if (modelValue instanceof OpaqueExpression &&
			currentValue instanceof String) {
			
			String newGuard = ((String) currentValue);
			OpaqueExpression oe = ((OpaqueExpression) modelValue);
			
			EList<String> guardBodies = oe.getBodies();				
			String oldGuard = "";
			if (guardBodies.size() > 0) {					
				 oldGuard = ((String) guardBodies.get( 0 ) );	
			}
			
			return newGuard.equals( oldGuard );
		} 
			
		return super.areValuesEqual( modelValue, currentValue );
	}
	
	protected Object getModelValue() 
	{			
		if (element instanceof ActivityEdge) {
				
			ActivityEdge ae = (ActivityEdge) element;
		
			return ae.getWeight();
		} else {
			
			return null;
		}	
	}
	
	private JTextField getTextField() {		
		return (JTextField ) editor;
	}		
	
	/**
	 * Delegates to the base class. formApplyCommand relies on the result being a String.
	 */
	protected Object getCurrentValue()
	{
		return super.getCurrentValue();
	}

	public Command formApplyCommand()
	{
		if ( !isModified() )
			return null;

		return new AbstractCommand( "", "" ) {
			private static final long serialVersionUID = 942145142055895809L;

			/**
			 * The attribute that is collected at the command creation time.
			 */			
			final String newValue = (String)getCurrentValue();
			// The old text is read when the command is created, before execute can replace the
			// weight, so undo has it.
			final String oldValue = getStringFromModelValue(getModelValue());									
			
			public void execute(boolean isTop)
			{
				if ( element instanceof ActivityEdge ) {
													
					ActivityEdge ae = ((ActivityEdge) element);
				
					// A weight that is missing or not an OpaqueExpression is replaced by a new one.
					if ( !( ae.getWeight() instanceof OpaqueExpression ) )
						ae.setWeight( UMLFactory.eINSTANCE.createOpaqueExpression() );
					OpaqueExpression expr = 
						(OpaqueExpression) ae.getWeight();								
					EList<String> guardBodies = expr.getBodies();										
					// Clearing before adding leaves exactly one body, so getStringFromModelValue
					// then reads the new text at index 0.
					guardBodies.clear();
					guardBodies.add( newValue );
				}	
			}
					
			public void unExecute()
			{					
				if ( element instanceof ActivityEdge ) {
					
					ActivityEdge ae = ((ActivityEdge) element);						
					// Only the text is restored: the OpaqueExpression that execute put on the edge
					// stays, and its bodies are reset to the captured old text, which is "" if the
					// weight had no body.
					OpaqueExpression expr = 
						(OpaqueExpression) ae.getWeight();												
					EList<String> guards = expr.getBodies();				
					guards.clear();
					guards.add( oldValue );
				}
			}
		};
	}
	
	private String getStringFromModelValue( Object modelValue ) {
		
		// For example, an expression with bodies ["2", "x"] gives "2"; null or a non-opaque weight
		// gives "".
		String guard = "";
		
		if (modelValue instanceof OpaqueExpression) {
			
			OpaqueExpression oe = ((OpaqueExpression) modelValue);
			
			EList<String> guardBodies = oe.getBodies();				
									
			if (guardBodies.size() > 0) {					
				 guard = ((String) guardBodies.get( 0 ) );	
			}
		}
		
		return guard;						
	}
	
	public void revert() 
	{
		// Resets the field to the model's current text and recolours the line to match.
		Object oldModelValue = getModelValue();	
		String oldValue = getStringFromModelValue( oldModelValue );		
		JTextField jtf = this.getTextField();
		jtf.setText( oldValue );
		this.colourLine();		
	}	
}
