/*
 * Builds a fresh model before each test in a file resource under target. The model has packages
 * pkg, pkg/sub and other, and in pkg a class Foo with nested class Inner and attribute size, an
 * interface and a component. The repository over it is set as the global one, which
 * CommonRepositoryFunctions.getDiagram reads. The tests check namespace moves, uuids across
 * saving, persistent delete and undo, library elements, search patterns and search entries.
 */
package com.belvidex.poseidon.repositorybase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvidex.poseidon.custom.repositorybase.CustomCommonRepositoryFunctions;
import com.belvidex.poseidon.custom.repositorybase.search.CustomSearchHelper;
import com.belvidex.poseidon.repositorybase.search.DiagramElementProxy;

import java.io.File;
import java.util.List;

import org.eclipse.emf.common.util.URI;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.ecore.resource.ResourceSet;
import org.eclipse.emf.ecore.resource.impl.ResourceSetImpl;
import org.eclipse.uml2.uml.Class;
import org.eclipse.uml2.uml.Component;
import org.eclipse.uml2.uml.Interface;
import org.eclipse.uml2.uml.Model;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.PrimitiveType;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.Pseudostate;
import org.eclipse.uml2.uml.PseudostateKind;
import org.eclipse.uml2.uml.Region;
import org.eclipse.uml2.uml.State;
import org.eclipse.uml2.uml.StateMachine;
import org.eclipse.uml2.uml.UMLFactory;
import org.eclipse.uml2.uml.UMLPackage;
import org.eclipse.uml2.uml.resource.UMLResource;
import org.junit.Before;
import org.junit.Test;

/**
 * The repository base's rules on a UML2 model built here: moving elements between namespaces,
 * the uuid and deleted state, the search pattern and search entries.
 */
public class RepositoryBaseTest
{
	private ResourceSet resourceSet;
	private Resource resource;
	private UMLSubjectRepository repository;
	private Model model;
	private Package pkg;
	private Package subPkg;
	private Package other;
	private Class cls;
	private Class inner;
	private Property attribute;
	private Interface iface;
	private Component component;

	@Before
	public void buildModel()
	{
		resourceSet = new ResourceSetImpl();
		// The .uml extension is mapped to the UML resource factory so createResource yields a
		// UMLResource; that is an XMLResource, which getUuid needs to read ids.
		resourceSet.getResourceFactoryRegistry().getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION, UMLResource.Factory.INSTANCE);
		resourceSet.getPackageRegistry().put(UMLPackage.eNS_URI, UMLPackage.eINSTANCE);
		resource = resourceSet.createResource(URI.createFileURI(new File("target/repositorybase-test.uml").getAbsolutePath()));
		model = UMLFactory.eINSTANCE.createModel();
		model.setName("Main");
		resource.getContents().add(model);
		pkg = model.createNestedPackage("pkg");
		subPkg = pkg.createNestedPackage("sub");
		other = model.createNestedPackage("other");
		cls = pkg.createOwnedClass("Foo", false);
		inner = (Class) cls.createNestedClassifier("Inner", UMLPackage.Literals.CLASS);
		attribute = cls.createOwnedAttribute("size", null);
		iface = pkg.createOwnedInterface("Api");
		component = (Component) pkg.createPackagedElement("Comp", UMLPackage.Literals.COMPONENT);
		repository = new UMLSubjectRepository(resource);
		// This is static state, and each test replaces the global repository with the one over its
		// own model.
		GlobalSubjectRepository.repository = repository;
	}

	@Test
	public void elementMovesOnlyIntoANamespaceThatCanOwnIt()
	{
		// getInstance always creates a CustomCommonRepositoryFunctions, so the cast holds.
		CustomCommonRepositoryFunctions common = (CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
		// The arguments are the new namespace, then the element to move.
		assertTrue(common.canChangeElementNamespace(other, cls));
		assertTrue(common.canChangeElementNamespace(iface, attribute));
		// a property has no place in a package; nothing moves into itself or into its own contents
		assertFalse(common.canChangeElementNamespace(other, attribute));
		assertFalse(common.canChangeElementNamespace(cls, cls));
		assertFalse(common.canChangeElementNamespace(inner, cls));
	}

	@Test
	public void packageMovesNeitherIntoItselfNorBelowItself()
	{
		CustomCommonRepositoryFunctions common = (CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
		assertTrue(common.canChangePackageNamespaceToNewPackage(other, pkg));
		assertTrue(common.canChangePackageNamespaceToNewPackage(model, subPkg));
		assertFalse(common.canChangePackageNamespaceToNewPackage(pkg, pkg));
		// The arguments are the target, then the moved package: moving pkg under its own child sub
		// is refused.
		assertFalse(common.canChangePackageNamespaceToNewPackage(subPkg, pkg));
	}

	@Test
	public void moveToNamespacePicksTheContainmentOfTheMetaclass()
	{
		// Foo leaves the packagedElement list of pkg for that of other; the two asserts after this
		// check both sides.
		assertTrue(CoreElementHelper.moveToNamespace(other, cls));
		assertTrue(other.getPackagedElements().contains(cls));
		assertFalse(pkg.getPackagedElements().contains(cls));

		// a classifier in a component is a nested classifier, not a packaged element
		assertTrue(CoreElementHelper.moveToNamespace(component, iface));
		assertTrue(component.getNestedClassifiers().contains(iface));

		// For an interface, the property goes to ownedAttribute and the operation to
		// ownedOperation, each taken from Foo.
		assertTrue(CoreElementHelper.moveToNamespace(iface, attribute));
		assertTrue(iface.getOwnedAttributes().contains(attribute));

		Operation operation = cls.createOwnedOperation("run", null, null);
		assertTrue(CoreElementHelper.moveToNamespace(iface, operation));
		assertTrue(iface.getOwnedOperations().contains(operation));

		// refused: the property stays where it is
		assertFalse(CoreElementHelper.moveToNamespace(other, attribute));
		assertSame(iface, attribute.getOwner());
	}

	@Test
	public void uuidIsTheIdInTheResourceAndSurvivesSaving() throws Exception
	{
		// The id is read while the class is in the resource; it is kept to look the class up in
		// the reloaded copy.
		String uuid = CoreElementHelper.getUuid(cls);
		assertNotNull(uuid);
		String modelUuid = CoreElementHelper.getUuid(model);
		// The reload below reads the same file into a new resource set, so equal ids there show
		// they were written with the model.
		resource.save(null);

		ResourceSet reloaded = new ResourceSetImpl();
		reloaded.getResourceFactoryRegistry().getExtensionToFactoryMap().put(UMLResource.FILE_EXTENSION, UMLResource.Factory.INSTANCE);
		Resource copy = reloaded.getResource(resource.getURI(), true);
		assertEquals(modelUuid, CoreElementHelper.getUuid(copy.getContents().get(0)));
		// getEObject resolves a fragment that is an id, so the saved uuid finds the class again.
		assertEquals("Foo", ((Class) copy.getEObject(uuid)).getName());
		// A class never added to a resource has no id and no PersistentState, so its uuid is null.
		assertNull(CoreElementHelper.getUuid(UMLFactory.eINSTANCE.createClass()));
	}

	@Test
	public void persistentDeleteTakesTheElementOutUntilItIsUndone()
	{
		String uuid = CoreElementHelper.getUuid(cls);
		// This is Foo's position in pkg before deletion; the undo must restore it.
		int index = pkg.getPackagedElements().indexOf(cls);

		repository.incrementPersistentDelete(cls);
		assertTrue(CoreElementHelper.isThisDeleted(cls));
		// The attribute's own count is zero; it reads as deleted because its owner Foo is.
		assertTrue(CoreElementHelper.isThisDeleted(attribute));
		assertFalse(pkg.getPackagedElements().contains(cls));
		// Detached with Foo, the attribute is found only when deleted elements are included.
		assertFalse(repository.findAllElementsOfType(Property.class, false).contains(attribute));
		assertTrue(repository.findAllElementsOfType(Property.class, true).contains(attribute));
		// The uuid survives detachment through the copy kept in the PersistentState.
		assertEquals(uuid, CoreElementHelper.getUuid(cls));

		// deleted twice (e.g. with a lifeline and on its own): back only after two undos
		repository.incrementPersistentDelete(cls);
		// The count goes 1, 2, then 1: it is still above zero, so Foo stays out.
		repository.decrementPersistentDelete(cls);
		assertTrue(CoreElementHelper.isThisDeleted(cls));
		repository.decrementPersistentDelete(cls);
		assertFalse(CoreElementHelper.isThisDeleted(cls));
		// The final decrement reinserts Foo at its recorded index in packagedElement.
		assertEquals(index, pkg.getPackagedElements().indexOf(cls));
		assertEquals(uuid, CoreElementHelper.getUuid(cls));
		assertSame(cls, repository.findOwningElement(attribute, Class.class));
	}

	@Test
	public void libraryTypesAreOfferedButReadOnly()
	{
		// A second resource of the same set, which the repository searches but treats as
		// read-only.
		Resource library = resourceSet.createResource(URI.createURI("pathmap://test/types.uml"));
		Package types = UMLFactory.eINSTANCE.createPackage();
		library.getContents().add(types);
		PrimitiveType string = types.createOwnedPrimitiveType("String");
		PrimitiveType own = model.createOwnedPrimitiveType("Money");

		CustomCommonRepositoryFunctions common = (CustomCommonRepositoryFunctions) CommonRepositoryFunctions.getInstance();
		List primitives = common.findPrimitiveTypes(repository);
		assertTrue(primitives.contains(string));
		assertTrue(primitives.contains(own));
		assertTrue(repository.isReadOnly(string));
		assertFalse(repository.isReadOnly(cls));
		// getTopLevelModel reads only the main resource, so the library package is not returned.
		assertSame(model, repository.getTopLevelModel());
	}

	@Test
	public void searchPatternEscapesAndWildcards()
	{
		CustomSearchHelper helper = new CustomSearchHelper();
		String pattern = helper.makeSearchPattern("a.B*");
		// As the asserts show, the dot is escaped, letters are lowered, the star becomes .* and a
		// further .* is appended, so the pattern matches names that start with the text.
		assertEquals("a\\.b.*.*", pattern);
		assertTrue("a.bcd".matches(pattern));
		// The escaped dot matches only a literal dot, so "axbcd" fails.
		assertFalse("axbcd".matches(pattern));
		// Brackets and plus are taken literally, and the name may go on after the text.
		assertTrue("x(1)+y".matches(helper.makeSearchPattern("X(1)+")));
		assertNull(helper.makeSearchPattern(""));
		assertNull(helper.makeSearchPattern(null));
	}

	@Test
	public void searchEntryNamesTheElementItsOwnerAndHint()
	{
		CustomSearchHelper helper = new CustomSearchHelper();
		DiagramElementProxy proxy = helper.createSearchProxy(inner);
		assertEquals(CoreElementHelper.getUuid(inner), proxy.getUuid());
		// The owner is the direct owner: Foo for Inner, and the region r for a state.
		assertEquals(CoreElementHelper.getUuid(cls), proxy.getOwnerUuid());
		assertEquals("Inner (from Foo)", proxy.toString());

		StateMachine machine = (StateMachine) cls.createOwnedBehavior("life", UMLPackage.Literals.STATE_MACHINE);
		Region region = machine.createRegion("r");
		Pseudostate initial = (Pseudostate) region.createSubvertex("start", UMLPackage.Literals.PSEUDOSTATE);
		// The hint follows the pseudostate kind set here, not its name "start".
		initial.setKind(PseudostateKind.CHOICE_LITERAL);
		State composite = (State) region.createSubvertex("busy", UMLPackage.Literals.STATE);
		// A region inside makes busy a composite state; idle, without one, is a simple state.
		composite.createRegion("inside");
		State simple = (State) region.createSubvertex("idle", UMLPackage.Literals.STATE);
		assertEquals("choice", helper.createSearchProxy(initial).getHint());
		assertEquals("composite", helper.createSearchProxy(composite).getHint());
		assertEquals("simple-state", helper.createSearchProxy(simple).getHint());
		assertEquals("idle (from r)", helper.createSearchProxy(simple).toString());

		// an element without a uuid gives no entry
		assertNull(helper.createSearchProxy(UMLFactory.eINSTANCE.createClass()));
	}
}
