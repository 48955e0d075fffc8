/*
 * Adds an optional visibility condition to icon matching. An element matches only if its runtime
 * class is exactly the referenced type, the short-cut type is equal whenever one is set, and the
 * visibility is equal whenever one is set. After those checks the determiner has the final say if
 * one is present.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repobrowser.DSLElementIconReference;
import com.belvidex.poseidon.repobrowser.DSLIconDeterminer;
import com.belvidex.poseidon.repobrowser.ShortCutType;

import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.NamedElement;
import org.eclipse.uml2.uml.VisibilityKind;

public class CustomDSLElementIconReference extends DSLElementIconReference {

	/**
	 * Null when the first constructor is used, and then any visibility matches.
	 */
	private VisibilityKind visibility;

	public CustomDSLElementIconReference(Class<?> type, String name, ShortCutType shortCutType, DSLIconDeterminer determiner) {
		super(type, name, shortCutType, determiner);
	}

	public CustomDSLElementIconReference(Class<?> type, String name, VisibilityKind visibility, ShortCutType shortCutType, DSLIconDeterminer determiner) {
		super(type, name, shortCutType, determiner);
		this.visibility = visibility;
	}

	public boolean matches(Element element, ShortCutType shortCutType) {
		// This is an identity test on the class, so instances of subclasses of type are not
		// matched.
		if (type != element.getClass()) {
			return false;
		}

		if ((this.shortCutType != null) && (this.shortCutType != shortCutType)) {
			return false;
		}

		if ((visibility != null) && !visibility.equals(getVisibility((Element)element))) {
			return false;
		}

		if (determiner != null) {
			return determiner.isRelevant(element);
		}

		return true;
	}

	private VisibilityKind getVisibility(Element element) {
		if (element instanceof NamedElement) {
			return ((NamedElement)element).getVisibility();
		} 

		// Elements without a visibility count as public, so a reference requiring PUBLIC_LITERAL
		// matches them.
		return VisibilityKind.PUBLIC_LITERAL;
	}

}
