/*
 * Drives the detail panel of one repository browser element: it builds the tabs, tracks whether
 * anything was edited, and applies or reverts those edits. addTabs always adds an Attributes tab.
 * When isEvolveOriginal() holds it also creates the StereotypeEditor and the model, documentation
 * and error tabs. investigateChange, executeViewerCommands and performRevertAction touch
 * documentationViewer and stereotypeEditor only under that same check, so they rely on addTabs
 * having run with the same isEvolveOriginal() result. Applying gathers every viewer's edits into
 * one CompositeCommand that carries both an update and a restore description.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.StereotypeUtilities;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.CustomTableElementViewer;
import com.belvidex.poseidon.deltaengine.base.GlobalDeltaEngine;
import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import com.belvidex.poseidon.idraw.foundation.CompositeCommand;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.repobrowser.DSLDetailMediator;
import com.belvidex.poseidon.repobrowser.RepositoryBrowserResourceBundle;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLElementViewer;
import com.belvidex.poseidon.repobrowser.viewer.html.SingleElementViewer;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.openapi.swingx.Localizer;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTree;

import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Stereotype;

public class CustomDSLDetailMediator extends DSLDetailMediator {

	/**
	 * Assigned only inside addTabs when isEvolveOriginal() holds, and null otherwise. That is why
	 * refreshEnabled and isElementModified check it for null.
	 */
	private StereotypeEditor stereotypeEditor;

	public CustomDSLDetailMediator(JTree outlineTree, JTree inlineTree, ToolCoordinatorFacet coordinator, Element element, boolean readonly, ErrorRegister errors, boolean initialBigButtons) {
		super(outlineTree, inlineTree, coordinator, element, readonly, errors, initialBigButtons);
	}

	/**
	 * Works out a single read-only flag and pushes its negation to every viewer that exists, so
	 * all editable parts switch together.
	 */
	protected void refreshEnabled() {

		// stereotypes stay editable even when the repository reports them as read-only
		boolean readOnly = GlobalSubjectRepository.repository.isReadOnly(element);
		if (readOnly && element instanceof Stereotype) {
			readOnly = false;
		}

		// Each viewer is null-checked, so this tolerates viewers that have not been created.
		if (attributeViewer != null) {
			attributeViewer.setEnabled(!readOnly);
		}

		if (documentationViewer != null) {
			documentationViewer.setEnabled(!readOnly);
		}

		// the stereotype editor follows the same enabled state
		if (isEvolveOriginal() && stereotypeEditor != null) {
			stereotypeEditor.setEnabled(!readOnly);
		}

	}

	protected void addTabs(JTabbedPane tabbedPane) {
		boolean originalEvolve = isEvolveOriginal();

		tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Attributes), makeDetailsVisualComponent(true, false, true));

		if (originalEvolve) {
			// Both Attributes tabs get the same localized title and differ only in the last
			// argument passed to makeDetailsVisualComponent.
			tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Attributes), makeDetailsVisualComponent(true, false, false));
		}

		if (originalEvolve) {

			// The editor must exist before its visual component is added as a tab. It receives the
			// listener from createEmptyModificationListener rather than one that reacts to edits.
			stereotypeEditor = new StereotypeEditor((Element)element, coordinator, createEmptyModificationListener());
			tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Stereotypes), stereotypeEditor.makeVisualComponent());

			tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Model), makeMetamodelVisualComponent());

			tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Doc), makeDetailsVisualComponent(true, true, false));
			tabbedPane.addTab(Localizer.localize(RepositoryBrowserResourceBundle.Errors), makeErrorsVisualComponent());
		}

	}

	/**
	 * A Comment carrying either the "documentation-note-html" or the "documentation-note"
	 * stereotype gets a SingleElementViewer on its "body" feature, but only when a table view is
	 * requested. Every other case gets a CustomTableElementViewer for table views or a plain
	 * DSLElementViewer otherwise.
	 */
	protected DSLElementViewer createElementViewer(JPanel insetPanel, Element subsidiary, boolean useTableView) {
		if (element instanceof Comment && useTableView && (StereotypeUtilities.isStereotypeApplied((Element)element, "documentation-note-html") ||
				StereotypeUtilities.isStereotypeApplied((Element)element, "documentation-note"))) {
			return new SingleElementViewer((Element)element, null, insetPanel, "body");
		} else {
			return useTableView ? new CustomTableElementViewer(element, null, insetPanel) : new DSLElementViewer(element, null, insetPanel);
		}
	}

	protected boolean isElementModified() {
		boolean modified = super.isElementModified();

		// A missing stereotype editor counts as unmodified, so only the superclass result decides
		// in that case.
		boolean stereoModified = (stereotypeEditor != null) ? stereotypeEditor.hasAnythingBeenModified() : false;
		modified = modified || stereoModified;

		return modified;
	}

	/**
	 * The viewers re-check their state first, then errors for the element's uuid are refreshed,
	 * and checkButtons runs last so the buttons reflect the updated viewers.
	 */
	public void investigateChange() {
		attributeViewer.investigateChange();

		if (isEvolveOriginal()) {
			documentationViewer.investigateChange();
			stereotypeEditor.investigateChange();
			refreshErrors(errors, GlobalDeltaEngine.engine.locateObject(element), innerErrors, errors.getErrors(CoreElementHelper.getUuid(element)), false, null);
		}

		checkButtons();
	}

	public void executeViewerCommands() {
		// The label comes from the metaclass name in lower case, so an element whose eClass is
		// Property yields "updated details of property".
		String name = element.eClass().getName().toLowerCase();
		CompositeCommand cmd = new CompositeCommand("updated details of " + name, "restored details of " + name);
		cmd.addCommand(attributeViewer.formApplyCommand());

		if (isEvolveOriginal()) {
			cmd.addCommand(documentationViewer.formApplyCommand());
			cmd.addCommand(stereotypeEditor.formApplyCommand());
		}

		// Empty commands are never executed, so an apply with no pending edits does not reach the
		// coordinator.
		if (!cmd.isEmpty()) {
			coordinator.executeCommandAndUpdateViews(cmd);
		}
	}

	/**
	 * Reverts the same set of viewers that executeViewerCommands applies, then refreshes the
	 * buttons.
	 */
	public void performRevertAction() {
		boolean evolveOriginal = isEvolveOriginal();
		attributeViewer.revert();

		if (evolveOriginal) {
			documentationViewer.revert();
			stereotypeEditor.revert();
		}

		checkButtons();
	}
}
