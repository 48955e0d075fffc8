package com.belvidex.poseidon.custom.repobrowser.viewer.table.ui;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableEnumerationAttributeViewer;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;

/**
 * Custom version of TableEnumerationAttributeViewer that ensures that when the
 * user picks a value for this attribute on any of the association ends, all of
 * the ends that *were* previously set to some value will now be set to NONE except
 * the end the user picked the value for. If the user instead selects NONE, then
 * nothing else has to be done.
 * 
 */
public class AssociationAggregationAttributeViewer extends TableEnumerationAttributeViewer
{

	public AssociationAggregationAttributeViewer(Element element, EStructuralFeature attribute,
			DSLAttributeModificationListener listener, boolean readOnly)
	{
		super(element, attribute, listener, readOnly);
	}

	@Override
	public Command formApplyCommand()
	{
		// Without a parent command there is nothing to extend, so the other ends are left as they
		// are.
		Command parentCommand = super.formApplyCommand();
		if(parentCommand == null)
		{
			return null;
		}
		
		// The resets of the other ends are added to this composite together with the user's own
		// change.
		CompositeCommand command = new CompositeCommand(parentCommand);  

		AggregationKind newAggregation = (AggregationKind) getCurrentValue();
		Property modifiedProperty = (Property) element;
		
		// Choosing NONE cannot conflict with another end, so only a non-NONE choice resets the
		// others.
		if(!newAggregation.equals(AggregationKind.NONE_LITERAL))
		{
			Association association = modifiedProperty.getAssociation();
			if(association != null)
			{
				EList memberEnds = association.getMemberEnds();
				for (Object object : memberEnds)
				{
					// Every member end except the edited one is considered. In a binary
					// association that is the single opposite end.
					if(!modifiedProperty.equals(object))
					{
						Property anotherProperty = (Property) object;
						command.addCommand(formAdditionalCommand(anotherProperty));
					}
				}
			}
		}
		
		return command;
	}

	/**
	 * Forms a single additional command that will change the passed Property's
	 * aggregation to NONE.
	 * 
	 * @param anotherProperty the Property to change the aggregation for
	 * @return an additional command that will set the passed Property's aggregation to NONE
	 */
	private Command formAdditionalCommand(final Property anotherProperty)
	{
		// Captured here, before execute runs, so that unExecute restores the exact former value.
		final AggregationKind anotherPropertyAggregation = anotherProperty.getAggregation();
		
		if(!anotherPropertyAggregation.equals(AggregationKind.NONE_LITERAL))
		{
			return new AbstractCommand("", "")
			{

				private static final long serialVersionUID = 2823763162595447774L;

				@Override
				public void execute(boolean isTop)
				{
					anotherProperty.setAggregation(AggregationKind.NONE_LITERAL);
				}

				@Override
				public void unExecute()
				{
					anotherProperty.setAggregation(anotherPropertyAggregation);
				}
			};
		}
		
		// An end already at NONE needs no change, so no command is formed for it.
		return null;
	}

}
