/*
 * Drives the main window from start to finish on a fresh copy of the diagram example model. Each
 * test starts the program with its own temporary config folder while a LicenceManagerUser thread
 * deals with the licence manager dialog. The test then works the outline, the model tree and the
 * diagram canvas on the event dispatch thread, using the static helpers of PoseidonTest. Diagrams
 * open through synthetic clicks in the outline. Elements reach a diagram through the canvas
 * transfer handler after a real pointer move, so drop coordinates are relative to the canvas on
 * screen. Teardown closes every open diagram view before disposing the window.
 */
package com.belvidex.poseidon;

import static com.belvidex.poseidon.PoseidonTest.labels;
import static com.belvidex.poseidon.PoseidonTest.menuItem;
import static com.belvidex.poseidon.PoseidonTest.onEdt;
import static com.belvidex.poseidon.PoseidonTest.popup;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.printing.PrintManager;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.dnd.TransferableNode;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.wildcrest.j2printerworks.J2Printer;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.uml2.uml.Association;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Dependency;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Lifeline;
import org.eclipse.uml2.uml.Package;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The diagram jobs of the main window, through the program's start on examples/diagrams.uml.
 */
public class DiagramsTest
{
	/**
	 * Returned by Poseidon.start in start; every test and helper reaches the outline, model tree,
	 * diagrams and menus through it.
	 */
	private MainWindow window;
	/**
	 * The package "shop" nested in the top-level model; type() looks classifiers up in it, and
	 * open() selects it in the outline so that the model tree lists its elements for dragging.
	 */
	private Package shop;
	/**
	 * Serves as the config directory and as the home of the model copy; the print test creates its
	 * output folder below it.
	 */
	private File folder;

	@Before
	public void start() throws Exception
	{
		// A new temporary folder per test keeps the copied model and the config from carrying over
		// between tests.
		folder = Files.createTempDirectory("diagrams").toFile();
		System.setProperty("belvidex.config.dir", folder.getPath());
		File modelFile = new File(folder, "diagrams.uml");
		// The program edits only this copy, so changes made by a test never reach
		// examples/diagrams.uml.
		Files.copy(new File("examples/diagrams.uml").toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// The watcher is started before Poseidon.start, which shows the licence manager dialog.
		// The join waits until the watcher has pressed the button or given up after its 300
		// rounds.
		PoseidonTest.LicenceManagerUser user = new PoseidonTest.LicenceManagerUser();
		user.start();
		window = Poseidon.start(modelFile);
		user.join();
		// The nested package "shop" of the top-level model of the loaded file.
		shop = ((Package) GlobalSubjectRepository.repository.getTopLevelModel()).getNestedPackage("shop");
	}

	@After
	public void stop() throws Exception
	{
		// Closing diagrams and disposing the window touch Swing, so they run on the event dispatch
		// thread.
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// the open diagrams are registered for the whole program
				while (current() != null)
				{
					// The loop ends only when current() returns null. It therefore relies on each
					// close leaving either another diagram view or none as current.
					window.getDiagrams().closeDiagramByUUID(current().getDiagram().getDiagramReference().getId());
				}
				window.dispose();
				return null;
			}
		});
	}

	@Test
	public void treeShowsDiagramsAndTheSubjectsOfAnOpenDiagram() throws Exception
	{
		// A diagram must be open and current before anything can be dropped on it.
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator outline = window.getOutline();
				// The outline in preorder: the model Shop, the package shop, then its three
				// diagrams.
				assertEquals("[Shop, shop, Shop classes, Checkout sequence, Overview]", labels(outline).toString());
				// Selecting a diagram in the outline makes the model tree show that diagram with
				// the subjects of its figures: Customer and its features name and placeOrder.
				outline.getTree().setSelectionPath(new TreePath(outline.findNode(diagram("Shop classes")).getPath()));
				assertEquals("[Shop classes, Customer, name, placeOrder]", labels(window.getModelTree()).toString());
				// a deleted element leaves the tree, and so does a figure taken away by Undo
				menuItem(popup(window.getModelTree(), type("Customer")), "Delete").doClick();
				assertEquals("[Shop classes]", labels(window.getModelTree()).toString());
				// Menu 1 is Edit. The first Undo reverses the Delete and brings Customer back; the
				// second reverses the drop, which leaves only the diagram node.
				menuItem(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals("[Shop classes, Customer, name, placeOrder]", labels(window.getModelTree()).toString());
				menuItem(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals("[Shop classes]", labels(window.getModelTree()).toString());
				return null;
			}
		});
	}

	@Test
	public void doubleClickOpensADiagram() throws Exception
	{
		open("Checkout sequence");
		// A double-click on the diagram's outline node makes a view with that name current.
		assertEquals("Checkout sequence", current().getDiagram().getDiagramReference().getDiagramTypeName());
	}

	@Test
	public void middleClickOpensTheDiagramOfANamespace() throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// One click with the middle button on the package node opens the package's
				// diagram, "Shop classes".
				click(window.getOutline(), shop, MouseEvent.BUTTON2, 1);
				assertEquals("Shop classes", current().getDiagram().getDiagramReference().getDiagramTypeName());
				return null;
			}
		});
	}

	@Test
	public void deletingAnElementClosesItsDiagrams() throws Exception
	{
		open("Checkout sequence");
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// The element Checkout holds the sequence diagram. Deleting it must close the
				// diagram's view, leaving no current view and no tabs.
				menuItem(popup(window.getModelTree(), shop.getPackagedElement("Checkout")), "Delete").doClick();
				assertNull(current());
				assertEquals(0, window.getDiagrams().getComponent().getTabCount());
				return null;
			}
		});
	}

	@Test
	public void droppedClassGetsArcsToRelatedFiguresAndUndoTakesThemAway() throws Exception
	{
		open("Shop classes");
		// Customer and Order are linked by an association, so the second drop adds three figures
		// in order: the two classes and the association arc at index 2.
		assertTrue(drop(type("Customer"), 100, 100));
		assertTrue(drop(type("Order"), 350, 100));
		List<FigureFacet> figures = current().getDiagram().getFigures();
		assertEquals(3, figures.size());
		assertTrue(figures.get(2).getSubject() instanceof Association);
		// Item brings a dependency along: 3 figures + Item + the dependency arc = 5, with the arc
		// last.
		assertTrue(drop(type("Item"), 350, 300));
		assertEquals(5, current().getDiagram().getFigures().size());
		assertTrue(current().getDiagram().getFigures().get(4).getSubject() instanceof Dependency);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// One Undo takes away the whole Item drop, its class figure and its arc alike,
				// returning to 3.
				menuItem(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals(3, current().getDiagram().getFigures().size());
				return null;
			}
		});
	}

	@Test
	public void classDroppedOnASequenceDiagramGetsALifeline() throws Exception
	{
		open("Checkout sequence");
		// On a sequence diagram a dropped class is not drawn as a class: the one figure made is a
		// lifeline.
		assertTrue(drop(type("Customer"), 100, 50));
		List<FigureFacet> figures = current().getDiagram().getFigures();
		assertEquals(1, figures.size());
		Lifeline lifeline = (Lifeline) figures.get(0).getSubject();
		// The lifeline represents a part typed by the dropped class and belongs to the interaction
		// Checkout.
		assertSame(type("Customer"), lifeline.getRepresents().getType());
		assertSame(shop.getPackagedElement("Checkout"), lifeline.getInteraction());
	}

	@Test
	public void refusedDropAddsNothing() throws Exception
	{
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		// Dropping an operation on the class diagram is refused and must return false.
		assertFalse(drop(((Classifier) type("Customer")).getOperations().get(0), 100, 300));
		// an association needs both its ends on the diagram, and is drawn once
		Element places = shop.getPackagedElement("places");
		// The association "places" is refused the first time because Order is not yet on the
		// diagram. The second time it is refused because dropping Order already drew the arc, so
		// the figures stay at Customer, Order and places = 3.
		assertFalse(drop(places, 300, 300));
		drop(type("Order"), 350, 100);
		assertFalse(drop(places, 300, 300));
		assertEquals(3, current().getDiagram().getFigures().size());
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// The single Undo takes away the Order drop with its arc, back to Customer alone.
				// The refused drops therefore left nothing to undo before it.
				menuItem(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals(1, current().getDiagram().getFigures().size());
				return null;
			}
		});
	}

	@Test
	public void printCurrentDiagramToAPage() throws Exception
	{
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		// The print output goes to its own folder through J2Printer's output-directory property,
		// so the files written there can be counted.
		final File pages = new File(folder, "pages");
		pages.mkdir();
		System.setProperty(J2Printer.OUTPUT_DIR_PROPERTY, pages.getPath());
		onEdt(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				// With fit to page on, the one-class diagram must come out as exactly one page
				// file.
				PrintManager.getInstance().setFitToPage(true);
				menuItem(window.getJMenuBar().getMenu(0).getPopupMenu(), "Print Current Diagram...").doClick();
				assertEquals(1, pages.list().length);
				return null;
			}
		});
	}

	/**
	 * A type owned directly by shop, or null when shop has none with that name.
	 */
	private Element type(String name)
	{
		return shop.getOwnedType(name);
	}

	private J_Diagram diagram(String name)
	{
		// A linear search over every J_Diagram in the repository that returns the first with that
		// name. A name not found fails the test with an AssertionError naming it.
		for (Element element : GlobalSubjectRepository.repository.findAllElementsOfType(J_Diagram.class, false))
		{
			if (name.equals(((J_Diagram) element).getName()))
			{
				return (J_Diagram) element;
			}
		}
		throw new AssertionError("no diagram " + name);
	}

	private DiagramViewFacet current()
	{
		// The view of the selected diagram tab; the tests and stop's loop take null to mean that
		// no diagram is open.
		return window.getDiagrams().getCurrentDiagramView();
	}

	/**
	 * Double-clicks the diagram's node in the outline.
	 */
	private void open(final String name) throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// Button 1 with a click count of 2 stands for a double-click.
				click(window.getOutline(), diagram(name), MouseEvent.BUTTON1, 2);
				// the model tree shows the package again, to drag from
				window.getOutline().getTree().setSelectionPath(new TreePath(window.getOutline().findNode(shop).getPath()));
				return null;
			}
		});
	}

	/**
	 * Only a MOUSE_RELEASED event is sent, dispatched straight to the JTree, 2 pixels inside the
	 * node's bounds. The node is selected first, as a real press would do. The count gives single
	 * or double clicks. Button 1 gets the BUTTON1 mask; any other button gets BUTTON2's.
	 */
	private void click(TreeMediator tree, Element element, int button, int count)
	{
		JTree jtree = tree.getTree();
		TreePath path = new TreePath(tree.findNode(element).getPath());
		jtree.setSelectionPath(path);
		Rectangle bounds = jtree.getPathBounds(path);
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : InputEvent.BUTTON2_DOWN_MASK;
		jtree.dispatchEvent(new MouseEvent(jtree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), mask, bounds.x + 2, bounds.y + 2, count, false, button));
	}

	/**
	 * Drops the model tree's node of the element on the current diagram with the mouse at (x, y),
	 * as dragging it there does.
	 */
	private boolean drop(final Element element, int x, int y) throws Exception
	{
		// Carries the canvas's screen position out of the job on the event dispatch thread.
		final AtomicReference<Point> origin = new AtomicReference<Point>();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				origin.set(current().getCanvas().getLocationOnScreen());
				return null;
			}
		});
		// importData gets no point, so the drop position comes from where the pointer actually is.
		// The Robot moves it to canvas origin plus (x, y): for a canvas at (200, 150), drop(e,
		// 100, 100) puts it at (300, 250). waitForIdle lets the resulting events be handled before
		// the import.
		Robot robot = new Robot();
		robot.mouseMove(origin.get().x + x, origin.get().y + y);
		robot.waitForIdle();
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				JComponent canvas = current().getCanvas();
				// The node must come from the model tree, so the element has to be listed there;
				// see open().
				DefaultMutableTreeNode node = window.getModelTree().findNode(element);
				// True when the canvas took the element, false when it refused it. The callers
				// assert refused drops through this value.
				result.set(canvas.getTransferHandler().importData(canvas, new TransferableNode(node)));
				return null;
			}
		});
		return result.get();
	}
}
