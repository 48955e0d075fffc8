/*
 * Edits the guard of an interaction operand or an activity edge as plain text. For an operand the
 * text is the name of its InteractionConstraint. For an edge it is the first body of an
 * OpaqueExpression guard, and any other guard shows as empty text. Key releases notify the
 * listener and recolour the row. areValuesEqual compares the model guard with the typed text, and
 * formApplyCommand writes the text back, creating a guard when there is none. It also records what
 * it replaced, so unExecute can restore it.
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
import org.eclipse.uml2.uml.InteractionConstraint;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.OpaqueExpression;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.ValueSpecification;

public class GuardTableReferenceViewer extends BaseTableReferenceViewer
{
  public GuardTableReferenceViewer( Element element ,
                                          EStructuralFeature attribute ,
                                          final DSLAttributeModificationListener listener ,
                                          final boolean readOnly )
  {
    super( element , attribute , listener , readOnly );
  }

  @Override
  public JComponent installAttributeEditor( final JPanel insetPanel ,
                                                   GridBagConstraints gbcLeft ,
                                                   GridBagConstraints gbcRight )
  {
    // The text field is stored in the inherited editor field, and getTextField casts it back from
    // there.
    editor = new JTextField();

    Object modelValue = getModelValue();
    editor.setBorder( BorderFactory.createLineBorder( Color.WHITE , 1 ) );
    // A missing guard, or an edge guard that is not an OpaqueExpression, gives an empty string.
    String string = getStringFromModelValue( modelValue );
    JTextField textField = getTextField();
    textField.setText( string );
    editor.setEnabled( !readOnly );

    JScrollPane border = new JScrollPane( editor );

    textField.addKeyListener( new KeyAdapter()
    {
      @Override
      public void keyTyped( KeyEvent e )
      {
        // Revalidating on each keystroke lets the panel layout follow the field as its text
        // changes.
        insetPanel.revalidate();
      }

      @Override
      public void keyReleased( KeyEvent e )
      {
        // Modification is reported on key release rather than key typed, because the typed
        // character is in the field by then.
        listener.attributeModified();
        colourLine();
      }
    } );

    insetPanel.add( border , gbcRight );
    gbcLeft.gridy++;
    gbcRight.gridy++;

    return editor;
  }

  /**
   * Compares a guard from the model with the edited text; other combinations
   * are left to the base class.
   */
  @Override
  protected boolean areValuesEqual( Object value1 ,
                                    Object value2 )
  {
    if ( value1 instanceof InteractionConstraint && value2 instanceof String )
    {
      String newName = ( String )value2;
      InteractionConstraint guard = ( InteractionConstraint )value1;
      // An unnamed constraint counts as empty text, so an empty field against an unnamed guard
      // compares as unchanged.
      String oldName = guard.getName() == null ? "" : guard.getName();

      return newName.equals( oldName );
    }
    else if ( value1 instanceof OpaqueExpression && value2 instanceof String )
    {
      String newGuard = ( String )value2;
      OpaqueExpression guard = ( OpaqueExpression )value1;
      EList bodies = guard.getBodies();
      // Only the first body is compared, and an expression with no bodies counts as empty text.
      String oldGuard = bodies.size() > 0 ? ( String )bodies.get( 0 ) : "";

      return newGuard.equals( oldGuard );
    }
    else
    {
      return super.areValuesEqual( value1 , value2 );
    }
  }

  @Override
  protected Object getModelValue()
  {
    Object modelValue = null;
    // Elements of any other type have no guard here and give null.
    if ( element instanceof InteractionOperand )
    {
      InteractionOperand interactionOperand = ( InteractionOperand )element;
      modelValue = interactionOperand.getGuard();
    }
    else if ( element instanceof ActivityEdge )
    {
      ActivityEdge activityEdge = ( ActivityEdge )element;
      modelValue = activityEdge.getGuard();
    }

    return modelValue;
  }

  private JTextField getTextField()
  {
    return ( JTextField )editor;
  }

  @Override
  protected Object getCurrentValue()
  {
    return super.getCurrentValue();
  }

  public Command formApplyCommand()
  {
    if ( !isModified() )
      return null;

    return new AbstractCommand( "" , "" )
    {
      private static final long serialVersionUID = 448536506816524182L;
      final String newValue = ( String )getCurrentValue();
      // The old text is used by unExecute only when a guard of the edited kind already existed
      // before execute.
      final String oldValue = getStringFromModelValue( getModelValue() );
      // These are set by execute and read by unExecute, so unExecute is only meaningful after
      // execute has run.
      ValueSpecification replacedGuard;
      InteractionConstraint replacedConstraint;

      public void execute( boolean isTop )
      {
        if ( element instanceof InteractionOperand )
        {
          InteractionOperand interactionOperand = ( InteractionOperand )element;
          // A null here means execute creates the constraint, and unExecute then removes it
          // entirely.
          replacedConstraint = interactionOperand.getGuard();
          if ( replacedConstraint == null )
            interactionOperand.setGuard( UMLFactory.eINSTANCE.createInteractionConstraint() );
          InteractionConstraint guard = interactionOperand.getGuard();
          guard.setName( newValue );
        }
        else if ( element instanceof ActivityEdge )
        {
          ActivityEdge activityEdge = ( ActivityEdge )element;
          replacedGuard = activityEdge.getGuard();
          // A guard of any other ValueSpecification kind, or none, is replaced by a new
          // OpaqueExpression instead of being edited.
          if ( !( replacedGuard instanceof OpaqueExpression ) )
            activityEdge.setGuard( UMLFactory.eINSTANCE.createOpaqueExpression() );
          OpaqueExpression guard = ( OpaqueExpression )activityEdge.getGuard();
          EList bodies = guard.getBodies();
          // All bodies are cleared, so after execute the expression holds the new text as its only
          // body.
          bodies.clear();
          bodies.add( newValue );
        }
      }

      public void unExecute()
      {
        if ( element instanceof InteractionOperand )
        {
          InteractionOperand interactionOperand = ( InteractionOperand )element;
          if ( replacedConstraint == null )
          {
            interactionOperand.setGuard( null );
            return;
          }
          InteractionConstraint guard = interactionOperand.getGuard();
          guard.setName( oldValue );
        }
        else if ( element instanceof ActivityEdge )
        {
          ActivityEdge activityEdge = ( ActivityEdge )element;
          // When execute replaced a non-opaque or missing guard, that original object, possibly
          // null, is put back whole.
          if ( !( replacedGuard instanceof OpaqueExpression ) )
          {
            activityEdge.setGuard( replacedGuard );
            return;
          }
          OpaqueExpression guard = ( OpaqueExpression )activityEdge.getGuard();
          EList bodies = guard.getBodies();
          bodies.clear();
          // The old text is restored as the single body.
          bodies.add( oldValue );
        }
      }
    };
  }

  /**
   * Turns a guard into the text shown in the field: the first body of an OpaqueExpression, the
   * name of an InteractionConstraint, or an empty string for anything else, including null. An
   * unnamed constraint gives null here.
   */
  private String getStringFromModelValue( Object modelValue )
  {
    String string = "";
    if ( modelValue instanceof OpaqueExpression )
    {
      OpaqueExpression guard = ( OpaqueExpression )modelValue;
      EList bodies = guard.getBodies();
      string = bodies.size() > 0 ? ( String )bodies.get( 0 ) : "";
    }
    else if ( modelValue instanceof InteractionConstraint )
    {
      string = ( ( InteractionConstraint )modelValue ).getName();
    }
    return string;
  }

  public void revert()
  {
    Object modelValue = getModelValue();
    String string = getStringFromModelValue( modelValue );
    String oldName = string;
    JTextField textField = getTextField();
    // Resetting the text and then recolouring makes the row reflect the model value again.
    textField.setText( oldName );
    colourLine();
  }
}
