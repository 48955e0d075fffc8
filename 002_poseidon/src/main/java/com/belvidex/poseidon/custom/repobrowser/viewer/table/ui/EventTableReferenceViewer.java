/*
 * Edits which operation a trigger's call event refers to, using a combo box of the operations of
 * the BehavioredClassifier that owns the state machine enclosing the element.
 * installAttributeEditor builds and fills the combo box and selects the current operation. Each
 * later selection notifies the listener and recolours the row. getModelValue reads the operation
 * from the model, getCurrentValue reads the selection, and formApplyCommand turns them into an
 * undoable command that sets the operation on the call event. installAttributeEditor must run
 * first, because the other methods reach the combo box only by casting the editor field it
 * assigns.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.BaseTableReferenceViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NameElementComparator;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.util.NamedElementComboBoxRenderer;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.BehavioredClassifier;
import org.eclipse.uml2.uml.CallEvent;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.Trigger;

public class EventTableReferenceViewer extends BaseTableReferenceViewer
{
  public EventTableReferenceViewer( Element element,
                                    EStructuralFeature attribute,
                                    final DSLAttributeModificationListener listener,
                                    final boolean readOnly )
  {
    super( element,
           attribute,
           listener,
           readOnly );
  }

  @Override
  public JComponent installAttributeEditor( final JPanel insetPanel,
                                            GridBagConstraints gbcLeft,
                                            GridBagConstraints gbcRight )
  {
    // The combo box must be stored in editor before getComboBox is used below, since that helper
    // only casts this field.
    editor = new JComboBox();

    Operation modelValue = ( Operation )getModelValue();
    JComboBox comboBox = getComboBox();
    initOperationsModel( comboBox , getCastedElement() );
    comboBox.setRenderer( new NamedElementComboBoxRenderer() );
    // An event with no operation selects null, which matches the empty first entry added by
    // initOperationsModel.
    comboBox.setSelectedItem( modelValue );

    editor.setBorder( BorderFactory.createLineBorder( Color.WHITE , 1 ) );
    editor.setEnabled( !readOnly );

    JScrollPane border = new JScrollPane( editor );

    // The listener is added after the initial selection, so filling and preselecting the box above
    // does not report a modification.
    comboBox.addActionListener( new ActionListener()
    {

      public void actionPerformed( ActionEvent e )
      {
        listener.attributeModified();
        colourLine();
      }
    } );

    insetPanel.add( border , gbcRight );
    // Both row counters advance so the next attribute is placed on a new grid row.
    gbcLeft.gridy++;
    gbcRight.gridy++;

    return editor;
  }

  /**
   * Builds the choices as a leading null entry, standing for no operation, plus every operation of
   * the owning BehavioredClassifier, all sorted by NameElementComparator. If the element has no
   * owning state machine, or its owner is not a BehavioredClassifier, only the null entry is
   * offered.
   */
  private void initOperationsModel( JComboBox comboBox ,
                                    CallEvent modelValue )
  {
    DefaultComboBoxModel model = ( DefaultComboBoxModel )comboBox.getModel();

    List< Operation > availableOperations = new ArrayList< Operation >();
    // The null entry is sorted along with the operations, so its final position depends on how
    // NameElementComparator orders null.
    availableOperations.add( null );

    StateMachine owningStateMachine = (StateMachine) GlobalSubjectRepository.repository.findOwningElement( element , StateMachine.class );
    if ( owningStateMachine != null )
    {
      Element owner = ( Element )owningStateMachine.getOwner();
      if ( owner != null && owner instanceof BehavioredClassifier )
      {
        BehavioredClassifier classifierOwner = ( BehavioredClassifier )owner;
        EList allOperations = classifierOwner.getAllOperations();
        for( Object element : allOperations )
        {
          availableOperations.add( ( Operation )element );
        }
      }
    }

    Collections.sort( availableOperations , new NameElementComparator() );

    for( Operation operation : availableOperations )
    {
      model.addElement( operation );
    }
  }

  @Override
  protected Object getCurrentValue()
  {
    return getComboBox().getSelectedItem();
  }

  @Override
  protected Object getModelValue()
  {
    CallEvent callEvent = ( CallEvent )getCastedElement();
    if ( callEvent == null )
      return null;
    return CoreElementHelper.undeleted(callEvent.getOperation());
  }

  private CallEvent getCastedElement()
  {
    // This requires element to be a Trigger whose event is a CallEvent, or the casts fail. A
    // trigger without an event returns null, and getModelValue() then reports no operation.
    Trigger trigger = ( Trigger )element;
    return ( CallEvent )trigger.getEvent();
  }

  @Override
  protected boolean areValuesEqual( Object value1 ,
                                    Object value2 )
  {
    // Two nulls are equal and a null never equals a non-null, so clearing a selection only counts
    // as unchanged when the model also has no operation.
    if ( ( value1 != null && value2 != null ) )
      return value1.equals( value2 );
    else if ( value1 == null && value2 == null )
      return true;
    else
      return false;
  }

  /**
   * Puts the model's operation back into the combo box and recolours the row to match.
   */
  public void revert()
  {
    Operation modelValue = ( Operation )getModelValue();
    getComboBox().setSelectedItem( modelValue );
    colourLine();
  }

  @Override
  protected void trackLatestValue( Object newValue )
  {
    getComboBox().setSelectedItem( newValue );
  }

  /**
   * Returns null when nothing changed. Otherwise the old and new operations are fixed when the
   * command is created, so execute and unExecute switch between them even if the selection changes
   * later. Each call looks up the call event again through getCastedElement.
   */
  public Command formApplyCommand()
  {
    if ( !isModified() )
      return null;

    return new AbstractCommand( "" , "" )
    {
      private static final long serialVersionUID = -5957468349795569227L;
      // Read from the model now, before execute changes it, so unExecute can restore the earlier
      // operation.
      final private Operation oldValue = ( Operation )getModelValue();
      final private Operation newValue = ( Operation )getCurrentValue();

      public void execute( boolean isTop )
      {
        CallEvent castedElement = getCastedElement();
        castedElement.setOperation( newValue );
      }

      public void unExecute()
      {
        CallEvent castedElement = getCastedElement();
        castedElement.setOperation( oldValue );
      }
    };
  }

  private JComboBox getComboBox()
  {
    return ( JComboBox )editor;
  }
}
