/*
 * Builds and refreshes the repository browser tree. makeNode decides whether an element gets a
 * node, reuses or creates that node, and rebuilds its children. For a diagram the children come
 * from the figures of open diagrams. For an association they are its member ends. Otherwise they
 * come from every containment reference plus the diagram-holder reference via
 * createStructualFeatureNode, followed by the applied user stereotypes. Existing children are
 * collected before the rebuild, and whatever remains in that set is removed from the model
 * afterwards. Outline mode keeps only packages and diagrams, and rejectElementFromTree hides
 * selected children.
 */
package com.belvidex.poseidon.custom.repobrowser;

import com.belvidex.poseidon.repositorybase.CoreElementHelper;
import com.belvidex.poseidon.custom.StereotypeUtilities;
import com.belvidex.poseidon.deltaengine.errorchecking.ErrorRegister;
import org.eclipse.uml2.uml.Namespace;
import com.belvidex.poseidon.dsl.DSLPackage;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.dsl.J_DiagramHolder;
import com.belvidex.poseidon.easydock.EasyDock;
import com.belvidex.poseidon.idraw.foundation.DiagramFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.idraw.foundation.GlobalDiagramRegistry;
import com.belvidex.poseidon.idraw.foundation.ToolCoordinatorFacet;
import com.belvidex.poseidon.jumble.packageview.base.PackageViewRegistryFacet;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.DiagramOpenerFacet;
import com.belvidex.poseidon.repobrowser.ShortCutType;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repositorybase.CommonRepositoryFunctions;
import com.belvidex.poseidon.repositorybase.SubjectRepositoryFacet;

import java.awt.event.MouseAdapter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EReference;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.uml2.uml.ActionExecutionSpecification;
import org.eclipse.uml2.uml.ActivityEdge;
import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.CallEvent;
import org.eclipse.uml2.uml.ConnectableElement;
import org.eclipse.uml2.uml.Connector;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Event;
import org.eclipse.uml2.uml.ExecutionOccurrenceSpecification;
import org.eclipse.uml2.uml.Feature;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionConstraint;
import org.eclipse.uml2.uml.Message;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.OccurrenceSpecification;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Parameter;
import org.eclipse.uml2.uml.ParameterDirectionKind;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Stereotype;
import org.eclipse.uml2.uml.Trigger;
import org.eclipse.uml2.uml.Type;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.ValueSpecification;

public class CustomTreeMediator extends TreeMediator {
	
	public CustomTreeMediator(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, boolean outlineMode, Element start, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, ErrorRegister errors, Set<String> exclude, PackageViewRegistryFacet packageViewRegistryFacet, EasyDock desktop) {
		super(repository, coordinator, outlineMode, start, parentPopup, items, diagramOpener, errors, exclude, packageViewRegistryFacet, desktop);
	}

	/**
	 * Passes the tree and this mediator to the listener so mouse actions can reach back into the
	 * tree.
	 */
	protected MouseAdapter createTreeMouseListener(SubjectRepositoryFacet repository, ToolCoordinatorFacet coordinator, JPopupMenu parentPopup, JMenuItem[] items, DiagramOpenerFacet diagramOpener, PackageViewRegistryFacet packageViewRegistryFacet) {
		return new CustomTreeMouseListener(repository, coordinator, parentPopup, items, diagramOpener, packageViewRegistryFacet, tree, this);
	}
	
	/**
	 * Outside outline mode, a start package with a nesting package gets a node for that parent
	 * under the root. Storing the parent in parentNamespace lets makeNode give it the UP shortcut
	 * type.
	 */
	protected void addShortcutToParentNamespace() {
		if (!outlineMode) {
			if ((start != null) && (start instanceof Package)) {
				parentNamespace = ((Package)start).getNestingPackage();
				if (parentNamespace != null) {
					makeNode((DefaultMutableTreeNode)getRoot(), null, null, parentNamespace);
				}
			}
		}
	}

	/**
	 * Returns null in two cases: non-package, non-diagram elements in outline mode, and every
	 * CallEvent. Otherwise it returns the reused or new node for the element.
	 */
	protected TreeNode makeNode(DefaultMutableTreeNode parent, Set<DefaultMutableTreeNode> siblingNodes, EStructuralFeature feature, Element element) {
		if (outlineMode && !(element instanceof Package) && !(element instanceof J_Diagram)) {
			return null;
		}
		
		// work out if this is a package
		// if is a package worth displaying then set asPackage, otherwise leave it null
		Package asPackage = null;
		if (element instanceof Package) {
			boolean hierarchyOk = false;
			// A package is displayable if it is a Model whose uuid is "model", or if every owner
			// up the chain is a Package. For example, a package owned by a class fails at its
			// first owner. It then gets no shortcut, and its children are expanded.
			if ((element instanceof Model) && ("model".equals(CoreElementHelper.getUuid(element)))) {
				hierarchyOk = true;
			}else {
				Package elementPackage = (Package)element;
				
				Element namespace = (Element)elementPackage.getOwner();
				hierarchyOk = namespace instanceof Package;
				if (hierarchyOk) {
					// walk up to the top; stop as soon as an owner is not a package
					while (namespace != null) {
						namespace = namespace.getOwner();
						if (namespace != null) {
							hierarchyOk = namespace instanceof Package;
							if (!hierarchyOk) { 
								break;
							}
						}
					}
				}
			}
			if (hierarchyOk) {
				asPackage = (Package)element;
			}
		}
		
		// packages other than the start element are shown as shortcuts
		boolean showAsShortCut = !outlineMode && (asPackage != null) && (element != start);
		ShortCutType shortCut = ShortCutType.NONE;
		if (showAsShortCut) {
			// The parent namespace stored by addShortcutToParentNamespace becomes an UP shortcut,
			// and every other displayable package is a NORMAL one.
			if (element == parentNamespace) {
				shortCut = ShortCutType.UP;
			} else {
				shortCut = ShortCutType.NORMAL;
			}
		}

		// This check comes after the shortcut type is worked out, but a CallEvent still never gets
		// a node.
		if (element instanceof CallEvent) {
			return null;
		}

		DefaultMutableTreeNode elementNode = null;

		// Tries to reuse a node already present in siblingNodes, and only creates a new node under
		// parent when none is found.
		elementNode = findPossibleNodeInSiblings(siblingNodes, element, elementNode);
		
		// The raw stereotype hash is computed once and shared by node creation and adjustText.
		int stereoHash = (element instanceof Element) ? StereotypeUtilities.calculateRawStereotypeHash((Element)element) : 0;

		if (elementNode == null) { 
			elementNode = createInitialNode(parent, feature, element, shortCut, stereoHash);
		}

		// This also runs for reused nodes, so their labels refresh on every rebuild.
		adjustText(element, elementNode, stereoHash);

		// Shortcut nodes are never expanded, so a shortcut package shows no children.
		if (!showAsShortCut && (element != null)) {
			
			Set<DefaultMutableTreeNode> childNodes = new HashSet<DefaultMutableTreeNode>();
			
			// build list of nodes to delete at the end of this procedure
			// ignoring any 'UP' pointer
			for (int index = 0; index < elementNode.getChildCount(); index++) {
				DefaultMutableTreeNode childNode = (DefaultMutableTreeNode)elementNode.getChildAt(index);
				DSLTreeUserObject childUserObject = (DSLTreeUserObject)childNode.getUserObject();

				// UP children are kept out of the removal set, so the parent shortcut survives the
				// rebuild.
				if (childUserObject.getShortCutType() != ShortCutType.UP) {
					childNodes.add(childNode);
				}
			}

			// Outside outline mode, a diagram's children are the subjects of the figures in every
			// open diagram whose uuid matches this one. Subjects that are Features or Triggers are
			// skipped.
			if (!outlineMode && (element instanceof J_Diagram)) {

				J_Diagram diagram = (J_Diagram)element;

				List<Element> elements = new ArrayList<Element>();
				
				List<DiagramFacet> diagrams = GlobalDiagramRegistry.registry.getDiagrams();
				for (DiagramFacet diagramFacet : diagrams) {
					J_Diagram foundDiagram = CommonRepositoryFunctions.getInstance().getDiagram(diagramFacet.getDiagramReference());
					if (foundDiagram != null) {
						// Diagrams are matched by uuid rather than object identity, so an open
						// diagram's reference resolves to this element even if it is a different
						// instance.
						if (CoreElementHelper.getUuid(foundDiagram).equals(CoreElementHelper.getUuid(diagram))) {
							
							List<FigureFacet> figures = diagramFacet.getFigures();
							for (FigureFacet figureFacet : figures) {
								Element subject = (Element)figureFacet.getSubject();
								if ((subject != null) && (!(subject instanceof Feature)) && (!(subject instanceof Trigger))) {
									elements.add(subject);
								}
							}
	
							LOGGER.info("found " + elements.size() + " figures");
							rebuildTreeForTheJDiagram(elementNode, elements);
							
						}
					}
				}
				
				// In this branch only previous children whose element has been deleted are
				// removed. The other branch removes every child that is left over.
				for (DefaultMutableTreeNode defaultMutableTreeNode : childNodes) {
					DSLTreeUserObject userObject = (DSLTreeUserObject)defaultMutableTreeNode.getUserObject();
					Element userElement = userObject.getElement();
					if (CoreElementHelper.isThisDeleted(userElement)) {
						model.removeNodeFromParent(defaultMutableTreeNode);
					}
				}
								
			} else {

				if (element instanceof Association) {
					// associations only show their member ends
					EStructuralFeature memberEnds = ((Association)element).eClass().getEStructuralFeature("memberEnd");
					// Guards against a metaclass that has no "memberEnd" feature.
					if (memberEnds != null) {
						createStructualFeatureNode(element, memberEnds, elementNode, childNodes);
					}
				} else {
					// Walks every containment reference, inherited ones included, and then passes
					// the diagram-holder reference explicitly.
					EList<EReference> allContainments = element.eClass().getEAllContainments();
					for (Iterator iterator = allContainments.iterator(); iterator.hasNext();) {
						EStructuralFeature ref = (EStructuralFeature)iterator.next();

						createStructualFeatureNode(element, ref, elementNode, childNodes);
						
					}
					createStructualFeatureNode(element, DSLPackage.Literals.CORE_ELEMENT__JDIAGRAM_HOLDER, elementNode, childNodes);
				}

				// show applied user stereotypes as children of the element
				if (element instanceof Element) {
					// Deleted stereotypes are filtered out, and only user stereotypes become child
					// nodes. These are created directly with createInitialNode rather than looked
					// up among the existing children.
					List stereotypes = CoreElementHelper.undeleted(((Element)element).getAppliedStereotypes());
					for (Object stereotypeObj : stereotypes) {
						Stereotype stereotype = (Stereotype)stereotypeObj;
						if (StereotypeUtilities.isUserStereotype(stereotype)) {
							createInitialNode(elementNode, null, stereotype, ShortCutType.NONE, StereotypeUtilities.calculateRawStereotypeHash(stereotype));
						}
					}
				}

				// Anything still left in childNodes after the child builders ran is removed from
				// the model.
				for (final DefaultMutableTreeNode deletedNode : childNodes) {
					model.removeNodeFromParent(deletedNode);
				}
			}

		}

		return elementNode;
	}
	
	protected void createStructualFeatureNode(Element element, EStructuralFeature ref, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes) {
		String referenceName = ref.getName();
		// Excluded reference names are skipped before any other check.
		if (exclude.contains(referenceName)) {
			return;
		}
		
		String diagramHolderReferenceName = DSLPackage.Literals.CORE_ELEMENT__JDIAGRAM_HOLDER.getName();
		String childPackagesReferenceName = UMLPackage.Literals.PACKAGE__PACKAGED_ELEMENT.getName();

		// In outline mode only the packagedElement and diagram-holder references are followed. For
		// example, "ownedComment" returns here.
		if (outlineMode) {
			if (!referenceName.equals(childPackagesReferenceName)) {
				if (!referenceName.equals(diagramHolderReferenceName)) {
					return;
				}
			}
		}
		
		EClassifier refEType = ref.getEType();
		String refETypeName = refEType.getName();
		
		// Only non-derived references whose type name has no underscore get regular nodes. The
		// remaining references are used only in outline mode, and only the diagram-holder one,
		// which adds both directly held and nested diagrams.
		if (!ref.isDerived() && !refETypeName.contains("_")) {
			makeNodeForStructuralFeature(element, elementNode, childNodes, ref);
		} else {
			if (outlineMode && ref.getName().equals(diagramHolderReferenceName)) {
				addDirectlyContainedDiagrams(element, elementNode, childNodes, ref);
				addNestedContainedDiagrams(element, elementNode, childNodes);
			} 
		}
	}
	
	protected void addNestedContainedDiagrams(Element element, DefaultMutableTreeNode elementNode, Set<DefaultMutableTreeNode> childNodes) {
		// Non-package elements contribute no nested diagrams. For a package, the diagrams of every
		// nested diagram holder are added under elementNode.
		if (element instanceof Package) {
			Package thePackage = (Package)element;
			
			CommonRepositoryFunctions common = CommonRepositoryFunctions.getInstance();
			List<J_DiagramHolder> diagramHolders = common.findAllNestedContainedDiagramHolders(thePackage);
			for (J_DiagramHolder diagramHolder : diagramHolders) {
				addContainedDiagrams(elementNode, childNodes, diagramHolder);
			}
		}
	}
	/*
	 * decides whether a child element is hidden from the tree
	 * @param parent the parent element
	 * @param child the child element
	 */
	protected boolean rejectElementFromTree(Element parent, Element child) {

		// Returns true to hide the child. The uuid checks come before any parent-specific rule, so
		// a child whose uuid is "NoNode" is hidden under any parent.
		String uuid = CoreElementHelper.getUuid(child);

		// the backbone namespace is only shown in debug mode
		if (child instanceof Namespace) {
			boolean debug = isDebug();
			if (uuid.equals("backbone") && !debug) {
				return true;
			}
		}

		if (uuid.equals("NoNode")) {
			return true;
		}

		// Under an Interaction, connectable elements, events, action execution specifications and
		// connectors are hidden. Occurrence specifications are hidden too unless they are
		// execution occurrence specifications.
		if (parent instanceof Interaction) {
			if (child instanceof ConnectableElement) {
				return true;
			}

			if (child instanceof Event || child instanceof ActionExecutionSpecification) {
				return true;
			} 

			if (child instanceof OccurrenceSpecification) {
				return !(child instanceof ExecutionOccurrenceSpecification);
			}

			if (child instanceof Connector) {
				return true;
			}
		} else {

			if (parent instanceof Message && child instanceof ValueSpecification) {
				return true;
			} 

			// A property is hidden when its association is one of the parent type's associations.
			// A property with no association stays visible.
			if (parent instanceof Type && child instanceof Property) {
				Type typedParent = (Type)parent;
				Property propertChild = (Property)child;
				Association propertyAssociation = propertChild.getAssociation();
				EList<Association> associations = typedParent.getAssociations();
				return propertyAssociation != null && associations.contains(propertyAssociation);
			}

			if (parent instanceof Operation && child instanceof Parameter) {
				Parameter parameter = (Parameter)child;
				// Only return parameters are hidden, so in and out parameters remain in the tree.
				return parameter.getDirection().equals(ParameterDirectionKind.RETURN_LITERAL);
			} 

			// Interaction constraints are hidden under every parent that is not an Interaction.
			if (child instanceof InteractionConstraint) {
				return true;
			}

			if (parent instanceof ActivityEdge && child instanceof ValueSpecification) {
				return true;
			}
		}

		// Any child not caught by the rules above is shown.
		return false;
	}
}
