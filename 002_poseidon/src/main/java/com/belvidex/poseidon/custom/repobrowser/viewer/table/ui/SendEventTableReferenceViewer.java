package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.ExecutionOccurrenceSpecification;
import org.eclipse.uml2.uml.ExecutionSpecification;
import org.eclipse.uml2.uml.InteractionFragment;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.ReceiveOperationEvent;
import org.eclipse.uml2.uml.SendOperationEvent;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * Edits the operation of a Message's send event and mirrors every change onto the matching receive
 * event, if one is found.
 */
public class SendEventTableReferenceViewer extends BaseMessageEventViewer {

	public SendEventTableReferenceViewer( Element element, 
								   	  	EStructuralFeature attribute, 
								   	  	DSLAttributeModificationListener listener, 
								   	  	boolean readOnly ) 
	{
		
		super( element, attribute, listener, readOnly );						
	}
	
	/**
	 * 
	 * @return the xref object's value
	 */
	protected Object getModelValue()
	{			
		SendOperationEvent sendEvent = getCastedElement();
		
		return CoreElementHelper.undeleted(sendEvent.getOperation());
	}
	
	/**
	 * 
	 * @return the send operation event of the active message occurrence
	 */
	protected SendOperationEvent getCastedElement() {
		
		MessageOccurrenceSpecification ev = getActiveEvent();	
		
		// The message's send event must carry a SendOperationEvent, or the cast fails.
		SendOperationEvent msgEvent = (SendOperationEvent) ev.getEvent();
		
		return msgEvent;
	}
	
	/**
	 * Get the appropriate event that is used to store the xref information
	 * 
	 * It returns the send event of this.element casted to a Message
	 */
	protected MessageOccurrenceSpecification getActiveEvent() {
		
		// element must be a Message.
		Message m = (Message) element;
		
		MessageOccurrenceSpecification mosend = (MessageOccurrenceSpecification) m.getSendEvent();
		
		return mosend;
	}
	
	/**
	 * Get the appropriate related message or null if that may not apply
	 */		
	protected MessageOccurrenceSpecification getRelativeMessage() {
	
		// condition:
		// case A: send should relate to receive event
		// case B: receive event should relate to send
		
		MessageOccurrenceSpecification activeDestinationMessage =
			getActiveEvent();
		
		
		// Only the first covered lifeline is searched. If the event covers no lifeline, get(0)
		// throws IndexOutOfBoundsException.
		Lifeline coveredLL =
			(Lifeline) activeDestinationMessage.getCovereds().get(0);	
		
		EList<InteractionFragment> lifelineEvents = coveredLL.getCoveredBys();  
		
		// search in desired sequence to find the execspec/occur spec that
		// you will then use to navigate to the message event xref
		for (Iterator<InteractionFragment> iter = lifelineEvents.iterator(); iter.hasNext();) {
			
			InteractionFragment lifelineEvent = (InteractionFragment) iter.next();
			
			if (lifelineEvent instanceof ExecutionOccurrenceSpecification) {
				
				ExecutionOccurrenceSpecification exoccurspec =
					(ExecutionOccurrenceSpecification) lifelineEvent;
			
				ExecutionSpecification exspec = exoccurspec.getExecution();
				
				OccurrenceSpecification occurspecFinish = exspec.getFinish();
				OccurrenceSpecification occurspecStart = exspec.getStart();
								
				// occurspecStart is the receive occurrence
				if (activeDestinationMessage.equals( occurspecFinish)) {
					
					// The start must be a MessageOccurrenceSpecification, or this cast throws
					// ClassCastException.
					return (MessageOccurrenceSpecification) occurspecStart;
				}
			} 
		} 
		
		return null;
	}			
	
	/**
	 * Returns the command that should be executed in order to make the
	 * appropriate changes.
	 * 
	 * This method defines what the changes to the element are.
	 */
	public Command formApplyCommand()
	{
		// A null command means nothing changed, and callers must accept it.
		if ( !isModified() )
			return null;
		
		return new AbstractCommand( "", "" ) {
			private static final long serialVersionUID = -5957468349795569227L;

			/**
			 * The attribute that is collected at the command creation time.
			 */
			private final Operation oldValue = (Operation)getModelValue();
			
			// Both operations are taken when the command is created, so undo restores the
			// operation seen at that moment.
			private final Operation newValue = (Operation)getCurrentValue();			
					
			private List<ValueSpecification> oldArguments = new ArrayList<ValueSpecification>();
		
			public void execute(boolean isTop)
			{
				SendOperationEvent sendEvent = getCastedElement();
				sendEvent.setOperation( newValue );
				
				// now sync Operation for receive side of event
				MessageOccurrenceSpecification relMessage = getRelativeMessage();
				
				// With no related receive event, only the send side is changed.
				if (relMessage != null) {
					
					ReceiveOperationEvent receiveEvt = 
						(ReceiveOperationEvent) relMessage.getEvent();
					
					receiveEvt.setOperation( newValue );
				}
			}
	
			/**
			 * Undoes the changes to the element.
			 */
			public void unExecute()
			{
				SendOperationEvent sendEvent = getCastedElement();
				sendEvent.setOperation( oldValue );
				
				// The related event is looked up again at undo time, not reused from execute.
				MessageOccurrenceSpecification relMessage = getRelativeMessage();
				if (relMessage != null) {
					
					ReceiveOperationEvent receiveEvt = 
						(ReceiveOperationEvent) relMessage.getEvent();
	
					receiveEvt.setOperation( oldValue );
				}
			}
		};
	}
}
