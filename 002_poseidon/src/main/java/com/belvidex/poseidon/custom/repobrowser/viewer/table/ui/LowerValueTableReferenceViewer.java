/*
 * Edits the lower bound of a multiplicity element in a text field. The field only accepts text
 * that parses as a non-negative integer. The shown value comes from getLower. getCurrentValue and
 * areValuesEqual both pass values through getIntegerValue, so typed text and the model's Integer
 * compare as numbers and blank text counts as null. formApplyCommand builds a command that sets
 * the lower bound of a Property only when it does not exceed the upper bound, treating an upper
 * bound of -1 as unlimited. On undo it restores the lower bound captured when the command was
 * built.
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
import java.io.Serializable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.MultiplicityElement;
import org.eclipse.uml2.uml.Property;

public class LowerValueTableReferenceViewer extends BaseTableReferenceViewer
{
  public LowerValueTableReferenceViewer( Element element ,
                                         EStructuralFeature attribute ,
                                         final DSLAttributeModificationListener listener ,
                                         final boolean readOnly )
  {
    super( element , attribute , listener , readOnly );
  }

  private class LowerValueTextField extends JTextField implements Serializable
  {
    private static final long serialVersionUID = 1875488250009263465L;

    public LowerValueTextField( int value )
    {
      // The initial text goes through the filtering document, so a negative starting value would
      // leave the field empty.
      super( value + "" );
    }

    protected Document createDefaultModel()
    {
      return new LowerValueTextDocument();
    }

    class LowerValueTextDocument extends PlainDocument
    {
      private static final long serialVersionUID = 1849870398928769714L;

      /**
       * Builds the text as it would read after the insertion and keeps the insertion only if that
       * whole text parses as an int of zero or more. Example: typing 5 after 1 gives 15, which is
       * kept. A minus sign, a letter or a number beyond the int range fails and is dropped.
       * Removals are not filtered, so the field can become empty.
       */
      public void insertString( int offs ,
                                String str ,
                                AttributeSet a ) throws BadLocationException
      {
        // A null insertion is ignored rather than tested.
        if ( str == null )
          return;

        String oldString = getText( 0 , getLength() );
        String newString = oldString.substring( 0 , offs ) + str
            + oldString.substring( offs );
        try
        {
          int parseInt = Integer.parseInt( newString );
          if ( parseInt >= 0 )
            super.insertString( offs , str , a );
        }
        catch ( NumberFormatException nfe )
        {
          // input that is not a number is rejected
        }
      }
    }
  }

  @Override
  public JComponent installAttributeEditor( final JPanel insetPanel ,
                                            GridBagConstraints gbcLeft ,
                                            GridBagConstraints gbcRight )
  {
    // getLower returns an int, so the boxed value here is never null.
    Integer advancedModelValue = ( Integer )getModelValue();
    editor = new LowerValueTextField( advancedModelValue.intValue() );

    editor.setBorder( BorderFactory.createLineBorder( Color.WHITE , 1 ) );
    editor.setEnabled( !readOnly );

    JScrollPane border = new JScrollPane( editor );
    editor.addKeyListener( new KeyAdapter()
    {
      @Override
      public void keyTyped( KeyEvent e )
      {
        insetPanel.revalidate();
      }

      @Override
      public void keyReleased( KeyEvent e )
      {
        listener.attributeModified();
        colourLine();
      }
    } );

    insetPanel.add( border , gbcRight );
    gbcLeft.gridy++;
    gbcRight.gridy++;

    return editor;
  }

  @Override
  protected Object getCurrentValue()
  {
    Object originalvalue = super.getCurrentValue();
    // Blank text becomes null. Any other text parses to an Integer, since the document admits only
    // non-negative integers.
    return getIntegerValue( originalvalue );
  }

  protected boolean areValuesEqual( Object value1 ,
                                    Object value2 )
  {
    // Converting both sides lets the model's Integer 1 equal the typed text "1". Blank text equals
    // only a null value.
    Integer integerValue1 = getIntegerValue( value1 );
    Integer integerValue2 = getIntegerValue( value2 );
    if ( ( integerValue1 != null && integerValue2 != null ) )
      return integerValue1.intValue() == integerValue2.intValue();
    else if ( integerValue1 == null && integerValue2 == null )
      return true;
    else
      return false;
  }

  private Integer getIntegerValue( Object value )
  {
    return ( value == null || value.toString().trim().length() == 0 )
        ? null : Integer.valueOf( value.toString() );
  }

  public void revert()
  {
    Integer advancedModelValue = ( Integer )getModelValue();
    getTextEditor().setText( advancedModelValue.toString() );
    colourLine();
  }

  @Override
  protected void trackLatestValue( Object newValue )
  {
    getTextEditor().setText( newValue.toString() );
  }

  private JTextField getTextEditor()
  {
    return ( JTextField )editor;
  }

  @Override
  protected Object getModelValue()
  {
    // The cast requires element to be a MultiplicityElement, although the apply command writes
    // only to a Property.
    MultiplicityElement property = ( MultiplicityElement )element;
    return property.getLower();
  }

  public Command formApplyCommand()
  {
    if ( !isModified() )
      return null;

    return new AbstractCommand( "" , "" )
    {
      private static final long serialVersionUID = -6427663495580191848L;
      // Both values are fixed when the command is built. newEValue is null for a blank field, and
      // execute then changes nothing.
      final Integer oldEValue = ( Integer )getModelValue();
      final Integer newEValue = ( Integer )getCurrentValue();

      public void execute( boolean isTop )
      {
        if ( element instanceof Property )
        {
          Property property = ( Property )element;
          if ( newEValue != null )
          {
            int upper = property.getUpper();
            // Example: with upper 3, a new lower of 5 is ignored while 2 is set. With upper -1,
            // any value is set.
            if ( newEValue.intValue() <= upper || upper == -1 )
            {
              property.setLower( newEValue.intValue() );
            }
          }
        }
      }

      public void unExecute()
      {
        if ( element instanceof Property )
        {
          Property property = ( Property )element;
          // The captured old bound is written back whether or not execute changed it, which leaves
          // an ignored change unaltered.
          property.setLower( oldEValue.intValue() );
        }
      }
    };
  }
}
