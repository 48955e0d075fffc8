package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.repositorybase.CoreElementHelper;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.ExecutionOccurrenceSpecification;
import org.eclipse.uml2.uml.ExecutionSpecification;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.MessageOccurrenceSpecification;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.ReceiveOperationEvent;
import org.eclipse.uml2.uml.SendOperationEvent;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;

/**
 * Edits which operation a message's receive event refers to. On a linked activation bar, applying
 * also updates the send event at the far end.
 */
public class ReceiveEventTableReferenceViewer extends BaseMessageEventViewer
{
	public ReceiveEventTableReferenceViewer(Element element, EStructuralFeature attribute, DSLAttributeModificationListener listener,
			boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}


	protected Object getModelValue()
	{
		ReceiveOperationEvent castedElement = getCastedElement();
		Operation operation = null;
		if (castedElement != null)
		{
			operation = CoreElementHelper.undeleted(castedElement.getOperation());
		}
		return operation;
	}

	/**
	 * Null when the message has no receive event. The cast throws if that event is not a
	 * ReceiveOperationEvent.
	 */
	protected ReceiveOperationEvent getCastedElement()
	{
		MessageOccurrenceSpecification activeMessage = getActiveEvent();
		ReceiveOperationEvent event = null;
		if (activeMessage != null)
		{
			event = (ReceiveOperationEvent)activeMessage.getEvent();
		}
		return event;
	}

	protected MessageOccurrenceSpecification getActiveEvent()
	{
		// element must be a Message. Its receive event must be a MessageOccurrenceSpecification,
		// or the cast throws.
		Message message = (Message)element;

		MessageOccurrenceSpecification receiveEvent = (MessageOccurrenceSpecification)message.getReceiveEvent();
		return receiveEvent;
	}

	/** get the relative message, which is the message forming the rail (from receive to send or vice versa) */
	protected MessageOccurrenceSpecification getRelativeMessage()
	{
		MessageOccurrenceSpecification activeEvent = getActiveEvent();

		/* move over to the receiving lifeline of this event */
		Lifeline lifeline = (Lifeline)activeEvent.getCovereds().get(0);

		/* now search this lifelines coverers for an execution specification whose start is this */
		EList coveredBys = lifeline.getCoveredBys();
		for (Object object : coveredBys)
		{
			if (object instanceof ExecutionOccurrenceSpecification)
			{
				ExecutionOccurrenceSpecification specification = (ExecutionOccurrenceSpecification)object;
				ExecutionSpecification execution = specification.getExecution();
				// Matches the execution whose start is this event, then returns that execution's
				// finish.
				OccurrenceSpecification finish = execution.getStart();
				if (activeEvent.equals(finish))
				{
					/* send back the send event */
					return (MessageOccurrenceSpecification)execution.getFinish();
				}
			}
		}
		// Null means no execution starts at this event, so there is no linked end to update.
		return null;
	}

	
	public Command formApplyCommand()
	{
		if (isModified() == false)
		{
			return null;
		}

		return new AbstractCommand("", "")
		{
			private static final long serialVersionUID = -5957468349795569227L;

			private final Operation oldValue = (Operation)getModelValue();
			private final Operation newValue = (Operation)getCurrentValue();
			private List<ValueSpecification> oldArguments = new ArrayList<ValueSpecification>();

			public void execute(boolean isTop)
			{
				ReceiveOperationEvent castedElement = getCastedElement();
				castedElement.setOperation(newValue);			
				/* when activation bars are linked together, changing the event on one message
				 * should change the event on all related ends of the rail */
				MessageOccurrenceSpecification relativeMessage = getRelativeMessage();
				if (relativeMessage != null)
				{
					// The finish end must carry a SendOperationEvent, or the cast throws.
					SendOperationEvent relatedEvent = (SendOperationEvent)relativeMessage.getEvent();
					relatedEvent.setOperation(newValue);
				}
			}

			public void unExecute()
			{
				ReceiveOperationEvent castedElement = getCastedElement();
				// Mirrors execute with oldValue, restoring both ends of the rail.
				castedElement.setOperation(oldValue);		
				/* when activation bars are linked together, changing the event on one message
				 * should change the event on all related ends of the rail */
				MessageOccurrenceSpecification relativeMessage = getRelativeMessage();
				if (relativeMessage !=  null)
				{
					SendOperationEvent relatedEvent = (SendOperationEvent)relativeMessage.getEvent();
					relatedEvent.setOperation(oldValue);
				}
			}
		};
	}

	
	/**
	 * Replaces the message's arguments. Each current argument is marked persistently deleted and
	 * removed. On execute, the removed ones are saved into oldArguments, and one empty opaque
	 * expression is created per parameter of newOperation (none when it is null). An operation
	 * with 3 parameters gives 3 arguments.
	 */
	public static void processArguments(Operation newOperation, Message activeMessage, boolean execute, List<ValueSpecification> oldArguments)
	{
		/* now we need to reset the arguments */

		/* get the old list of arguments */
		EList currentArguments = activeMessage.getArguments();
		// This runs in both modes. On undo, the arguments being deleted here are the ones execute
		// created.
		for (Object object : currentArguments)
		{
			ValueSpecification argument = (ValueSpecification)object;
			GlobalSubjectRepository.repository.incrementPersistentDelete(argument);
			if (execute == true)
			{
				oldArguments.add(argument);
			}
		}
		currentArguments.clear();
		if (execute == true)
		{
			if (newOperation != null)
			{
				/* Fill up with one new argument per parameter of the new operation */
				List parameters = CoreElementHelper.undeleted(newOperation.getOwnedParameters());
				for (Object object : parameters)
				{
					ValueSpecification argument = activeMessage.createArgument(null, null, UMLPackage.eINSTANCE.getOpaqueExpression());
					currentArguments.add(argument);
				}
			}
		}
		else
		{
			/* undelete back all the old ones and re-add them */
			for (ValueSpecification oldArgument : oldArguments)
			{
				// Reverses the delete mark that execute placed on each saved argument.
				GlobalSubjectRepository.repository.decrementPersistentDelete(oldArgument);
				currentArguments.add(oldArgument);
			}
			// Emptied so that the next execute records a fresh set.
			oldArguments.clear();
		}
	}

}
