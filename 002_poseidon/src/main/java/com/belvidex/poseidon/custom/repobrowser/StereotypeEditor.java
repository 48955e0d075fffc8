/*
 * Shows one check box per stereotype applicable to the element and turns the boxes' differences
 * from the model into one undoable command. makeVisualComponent must run first, since it fills
 * both maps that the other methods iterate; before it they see no boxes. A click only notifies the
 * listener; the model changes only when the command from formApplyCommand executes. lastApplied
 * lets investigateChange tell model changes apart from the user's edits.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.idraw.foundation.AbstractCommand;
import com.belvidex.poseidon.idraw.foundation.Command;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

/**
 * Applies and unapplies the stereotypes that the element's profiles offer: one check box each,
 * written by one command on apply.
 */
public class StereotypeEditor {

	private Element element;
	private DSLAttributeModificationListener listener;
	/**
	 * Insertion order matches the order of the boxes in the panel.
	 */
	private Map<Stereotype, JCheckBox> boxes = new LinkedHashMap<Stereotype, JCheckBox>();
	/**
	 * Per stereotype, whether the model had it applied at the last look.
	 */
	private Map<Stereotype, Boolean> lastApplied = new LinkedHashMap<Stereotype, Boolean>();

	public StereotypeEditor(Element element, ToolCoordinatorFacet coordinator, DSLAttributeModificationListener listener) {
		this.element = element;
		this.listener = listener;
	}

	public JComponent makeVisualComponent() {
		JPanel panel = new JPanel(new GridLayout(0, 1));
		for (Stereotype stereotype : element.getApplicableStereotypes()) {
			JCheckBox box = new JCheckBox(stereotype.getName(), element.isStereotypeApplied(stereotype));
			box.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					listener.attributeModified();
				}
			});
			boxes.put(stereotype, box);
			lastApplied.put(stereotype, box.isSelected());
			panel.add(box);
		}
		return new JScrollPane(panel);
	}

	public void setEnabled(boolean enabled) {
		for (JCheckBox box : boxes.values()) {
			box.setEnabled(enabled);
		}
	}

	/**
	 * Compares each box to the model now, not to lastApplied, so a box ticked and then unticked
	 * again counts as unchanged.
	 */
	private List<Stereotype> findChanged() {
		List<Stereotype> changed = new ArrayList<Stereotype>();
		for (Map.Entry<Stereotype, JCheckBox> entry : boxes.entrySet()) {
			if (entry.getValue().isSelected() != element.isStereotypeApplied(entry.getKey())) {
				changed.add(entry.getKey());
			}
		}
		return changed;
	}

	public boolean hasAnythingBeenModified() {
		return !findChanged().isEmpty();
	}

	/**
	 * An unchanged box follows the model.
	 */
	public void investigateChange() {
		for (Map.Entry<Stereotype, JCheckBox> entry : boxes.entrySet()) {
			boolean applied = element.isStereotypeApplied(entry.getKey());
			// A box is moved only when the model changed since the last look and the box
			// disagrees: if the model newly applied a stereotype whose box is unticked, the box is
			// ticked; if only the user changed a box, it is left alone.
			if (applied != lastApplied.get(entry.getKey()).booleanValue() && entry.getValue().isSelected() != applied) {
				entry.getValue().setSelected(applied);
			}
			// Recorded for every box, moved or not, so the next call compares against this state.
			lastApplied.put(entry.getKey(), applied);
		}
	}

	public void revert() {
		for (Map.Entry<Stereotype, JCheckBox> entry : boxes.entrySet()) {
			entry.getValue().setSelected(element.isStereotypeApplied(entry.getKey()));
		}
	}

	/**
	 * Toggles each changed stereotype; null when none changed.
	 */
	public Command formApplyCommand() {
		// Computed once, so every execute and undo toggles this same list.
		final List<Stereotype> changed = findChanged();
		if (changed.isEmpty()) {
			return null;
		}
		return new AbstractCommand("", "") {
			private static final long serialVersionUID = -3416893497290575032L;

			public void execute(boolean isTop) {
				// Toggling is its own inverse, so unExecute repeats it; that restores the model
				// only if these stereotypes have not changed in between.
				toggle(changed);
			}

			public void unExecute() {
				toggle(changed);
			}
		};
	}

	/**
	 * Flips each stereotype: with [A] and A applied, A is unapplied; with A not applied, A is
	 * applied.
	 */
	private void toggle(List<Stereotype> stereotypes) {
		for (Stereotype stereotype : stereotypes) {
			if (element.isStereotypeApplied(stereotype)) {
				element.unapplyStereotype(stereotype);
			} else {
				element.applyStereotype(stereotype);
			}
		}
	}
}
