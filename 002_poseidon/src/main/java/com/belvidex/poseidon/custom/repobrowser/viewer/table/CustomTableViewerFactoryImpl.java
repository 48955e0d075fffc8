/*
 * Picks the table viewer for one feature of a model element. It dispatches first on whether the
 * feature is an attribute or a reference, then on the attribute's type. String and Boolean data
 * types, enums and references get dedicated viewers. Features that match none of these fall
 * through to the unknown-attribute viewer.
 */
package com.belvidex.poseidon.custom.repobrowser.viewer.table;

import com.belvidex.poseidon.custom.StereotypeUtilities;
import com.belvidex.poseidon.custom.repobrowser.viewer.table.ui.AssociationAggregationAttributeViewer;
import com.belvidex.poseidon.repobrowser.DSLAttributeModificationListener;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.html.SingleElementStringViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.DslGenTableViewerFactoryImpl;
import com.belvidex.poseidon.repobrowser.viewer.table.ui.TableStringAttributeViewer;

import org.eclipse.emf.ecore.EAttribute;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EDataType;
import org.eclipse.emf.ecore.EEnum;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.Comment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Property;

public class CustomTableViewerFactoryImpl extends DslGenTableViewerFactoryImpl {
    public DSLAttributeViewer makeAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly) {
        if (feature instanceof EAttribute) {
            EClassifier cls = feature.getEType();
            // EEnum is itself an EDataType, so enums pass this test. Their names match neither
            // string, so they go on to the enum branch below.
            if (cls instanceof EDataType) {
                final String name = cls.getName();

                if (name.equals("String")) {
                    return createStringAttributeViewer(element, feature, listener, readOnly);
                } else if (name.equals("Boolean")) {
                    return createBooleanAttributeViewer(element, feature, listener, readOnly);
                }
            }
            if (cls instanceof EEnum) {
                // Only the aggregation enum of a Property gets its own viewer; every other enum
                // uses the generic enum viewer.
                if (element instanceof Property) {
                    if (feature.getName().equals("aggregation")) {
                        return new AssociationAggregationAttributeViewer((Element) element, feature, listener, readOnly);
                    }
                }
                return createEnumAttributeViewer(element, feature, listener, readOnly);
            }
        } else {
            if (feature instanceof EReference) {
                return createReferenceViewer(element, feature, listener, readOnly);
            }
        }

        // Reached by data types other than String and Boolean that are not enums, and by features
        // that are neither attributes nor references.
        return createUnknownAttributeViewer(element, feature);
    }

    /**
     * Only the body of a Comment carrying the documentation-note-html stereotype gets
     * SingleElementStringViewer; every other string uses the plain table string viewer.
     */
    protected DSLAttributeViewer createStringAttributeViewer(Element element, EStructuralFeature feature, DSLAttributeModificationListener listener, boolean readOnly) {
        if (element instanceof Comment) {
            if (feature.getName().equals("body")) {
                if (StereotypeUtilities.isStereotypeApplied((Element) element, "documentation-note-html")) {
                    return new SingleElementStringViewer((Element) element, feature, listener, readOnly);
                }
            }
        }
        return new TableStringAttributeViewer(element, feature, listener, readOnly);
    }


}
