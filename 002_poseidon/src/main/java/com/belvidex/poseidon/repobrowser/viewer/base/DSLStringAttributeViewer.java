/*
 * Edits one string-valued feature of a UML element through a Swing text field and turns the edit
 * into an undoable command. installAttributeEditor builds the field from the model value, places
 * it in a scroll pane on the caller's panel and notifies the listener after each key release.
 * formApplyCommand then captures the old and new values and writes the new one to the element.
 * installAttributeEditor must run first, since the other methods use the field it creates.
 */
package com.belvidex.poseidon.repobrowser.viewer.base;

import org.eclipse.uml2.uml.Element;
import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

import org.eclipse.emf.ecore.EStructuralFeature;

public class DSLStringAttributeViewer extends DSLAttributeViewerBase
{
	protected JTextComponent text;
	
	private boolean readOnly;
	private boolean hasFocus;

	public DSLStringAttributeViewer( Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener, final boolean readOnly )
	{
		super( element,attribute,listener );
		this.readOnly = readOnly;
		this.hasFocus = false;
		
	}

	/**
	 * Subclasses may override this to supply another component, but they must assign text, because
	 * installAttributeEditor uses it straight after.
	 */
	protected void createTextComponent( String modelValue )
	{
		text = new JTextField( modelValue );
	}

	public JComponent installAttributeEditor( final JPanel insetPanel, GridBagConstraints gbcLeft, GridBagConstraints gbcRight )
	{
		String modelValue = ( String ) getModelValue();

		createTextComponent( modelValue );
		
		text.setBorder( BorderFactory.createLineBorder( Color.WHITE,1 ) );
		text.addFocusListener( new FocusListener()
		{
			public void focusLost( FocusEvent e )
			{
				setHasFocus( false );
			}
			
			public void focusGained( FocusEvent e )
			{
				setHasFocus( true );
			}
		} );
				
		if( readOnly )
		{
			text.setEnabled( false );
		}
		JScrollPane border = new JScrollPane( text );

		text.addKeyListener( new KeyAdapter()
		{
			public void keyTyped( KeyEvent e )
			{
				// Lets the panel lay itself out again after each typed key.
				insetPanel.revalidate();
			}

			public void keyReleased( KeyEvent e )
			{
				// Key release fires after the field's text is updated, so the listener and
				// recolouring see the new value.
				listener.attributeModified();
				colourLine();
			}
		} );

		insetPanel.add( border,gbcRight );

		// Both rows advance so the next viewer added to this panel lands on the following row.
		gbcLeft.gridy++;

		gbcRight.gridy++;

		return text;
	}

	protected Object getCurrentValue()
	{
		return text.getText();
	}

	protected Object getModelValue()
	{
		Object modelValue = super.getModelValue();
		return getStringValue( modelValue );
	}

	public Command formApplyCommand()
	{
		// Returns null when nothing changed, so callers must handle a null command.
		if( !isModified() )
		{
			return null;
		}

		return new AbstractCommand( "","" )
		{
			private static final long serialVersionUID = -6427663495580191848L;

			// Both values are captured once, when the command is built, so later typing does not
			// change what execute or unExecute write.
			final Object oldEValue = getModelValue();

			final Object newEValue = getCurrentValue();

			private boolean appended;

			public void execute( boolean isTop )
			{
				Object attr = element.eGet( attribute );
				// For a list feature only index 0 holds the value: an empty list gets the string
				// appended, otherwise index 0 is replaced. appended records which case happened.
				if( attr instanceof List )
				{
					List< String > attrs = ( List< String > ) attr;					
					String newVal = ( String ) newEValue;
					appended = attrs.size() == 0;
					if( appended )
					{
						attrs.add(  newVal );
					}
					else
					{
						attrs.set( 0,newVal );
					}
				}
				else
				{
					element.eSet( attribute,newEValue );
				}
			}

			public void unExecute()
			{
				Object attr = element.eGet( attribute );
				if( attr instanceof List )
				{
					List< String > attrs = ( List< String > ) attr;
					String oldVal = ( String ) oldEValue;										
					// Undo mirrors execute: [] that became ["x"] has index 0 removed, while ["a"]
					// set to "x" is set back to "a".
					if( appended )
					{
						attrs.remove( 0 );
					}
					else
					{
						attrs.set( 0,oldVal );
					}
				}
				else
				{
					element.eSet( attribute,oldEValue );
				}
			}
		};
	}

	/**
	 * A null string is considered equivalent to the empty string.
	 */
	protected boolean areValuesEqual( Object value1, Object value2 )
	{
		String string1 = getStringValue( value1 );
		String string2 = getStringValue( value2 );

		// For example, null and "" are equal and null and null are equal, while "a" and null reach
		// the final check and give false.
		if( ( string1 == null && "".equals( string2 ) ) || ( string2 == null && "".equals( string1 ) ) || ( string1 == null && string2 == null ) )
		{
			return true;
		}
		else
		{
			return string1 != null && string1.equals( string2 );
		}
	}

	protected void trackLatestValue( Object newValue )
	{
		text.setText( ( String ) newValue );
	}

	public JComponent getEditor()
	{
		return text;
	}

	public void revert()
	{
		// Discards typed text by reloading the model value, then recolours.
		String modelValue = ( String ) getModelValue();
		text.setText( modelValue );
		colourLine();
	}
	
	public boolean hasFocus()
	{
		return hasFocus;
	}
	
	public void setHasFocus( boolean hasFocus )
	{
		this.hasFocus = hasFocus;
	}
}
