package com.belvidex.poseidon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.ui.LicenseManagerDialog;
import com.belvidex.poseidon.dsl.J_Diagram;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.poseidon.idraw.foundation.FigureFacet;
import com.belvidex.poseidon.printing.PrintManager;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.dnd.TransferableNode;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.wildcrest.j2printerworks.J2Printer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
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
	private MainWindow window;
	private Package shop;
	private File folder;

	@Before
	public void start() throws Exception
	{
		folder = Files.createTempDirectory("diagrams").toFile();
		System.setProperty("belvidex.config.dir", folder.getPath());
		File modelFile = new File(folder, "diagrams.uml");
		Files.copy(new File("examples/diagrams.uml").toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		Thread user = new Thread()
		{
			public void run()
			{
				// the start shows the licence manager first; its button lets the program go on
				for (int wait = 0; wait < 300; wait++)
				{
					for (final java.awt.Window each : java.awt.Window.getWindows())
					{
						if (each instanceof LicenseManagerDialog && each.isShowing())
						{
							SwingUtilities.invokeLater(new Runnable()
							{
								public void run()
								{
									((LicenseManagerDialog) each).getRootPane().getDefaultButton().doClick();
								}
							});
							return;
						}
					}
					try
					{
						Thread.sleep(100);
					}
					catch (InterruptedException e)
					{
						return;
					}
				}
			}
		};
		user.start();
		window = Poseidon.start(modelFile);
		user.join();
		shop = ((Package) GlobalSubjectRepository.repository.getTopLevelModel()).getNestedPackage("shop");
	}

	@After
	public void stop() throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// the open diagrams are registered for the whole program
				while (current() != null)
				{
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
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator outline = window.getOutline();
				assertEquals("[Shop, shop, Shop classes, Checkout sequence, Overview]", labels(outline).toString());
				outline.getTree().setSelectionPath(new TreePath(outline.findNode(diagram("Shop classes")).getPath()));
				assertEquals("[Shop classes, Customer, name, placeOrder]", labels(window.getModelTree()).toString());
				return null;
			}
		});
	}

	@Test
	public void doubleClickOpensADiagram() throws Exception
	{
		open("Checkout sequence");
		assertEquals("Checkout sequence", current().getDiagram().getDiagramReference().getDiagramName());
	}

	@Test
	public void middleClickOpensTheDiagramOfANamespace() throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				click(window.getOutline(), shop, MouseEvent.BUTTON2, 1);
				assertEquals("Shop classes", current().getDiagram().getDiagramReference().getDiagramName());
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
				click(window.getModelTree(), shop.getPackagedElement("Checkout"), MouseEvent.BUTTON3, 1);
				JPopupMenu popup = find(JPopupMenu.class);
				popup.setVisible(false);
				item(popup, "Delete").doClick();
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
		assertTrue(drop(type("Customer"), 100, 100));
		assertTrue(drop(type("Order"), 350, 100));
		List<FigureFacet> figures = current().getDiagram().getFigures();
		assertEquals(3, figures.size());
		assertTrue(figures.get(2).getSubject() instanceof Association);
		assertTrue(drop(type("Item"), 350, 300));
		assertEquals(5, current().getDiagram().getFigures().size());
		assertTrue(current().getDiagram().getFigures().get(4).getSubject() instanceof Dependency);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				item(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals(3, current().getDiagram().getFigures().size());
				item(window.getJMenuBar().getMenu(1).getPopupMenu(), "Undo").doClick();
				assertEquals(1, current().getDiagram().getFigures().size());
				return null;
			}
		});
	}

	@Test
	public void classDroppedOnASequenceDiagramGetsALifeline() throws Exception
	{
		open("Checkout sequence");
		assertTrue(drop(type("Customer"), 100, 50));
		List<FigureFacet> figures = current().getDiagram().getFigures();
		assertEquals(1, figures.size());
		Lifeline lifeline = (Lifeline) figures.get(0).getSubject();
		assertSame(type("Customer"), lifeline.getRepresents().getType());
		assertSame(shop.getPackagedElement("Checkout"), lifeline.getInteraction());
	}

	@Test
	public void refusedDropAddsNothing() throws Exception
	{
		open("Shop classes");
		assertFalse(drop(((Classifier) type("Customer")).getOperations().get(0), 100, 100));
		assertEquals(0, current().getDiagram().getFigures().size());
	}

	@Test
	public void relationshipDropNeedsBothEndsOnTheDiagram() throws Exception
	{
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		Element places = shop.getPackagedElement("places");
		assertFalse(drop(places, 300, 300));
		assertEquals(1, current().getDiagram().getFigures().size());
		drop(type("Item"), 350, 100);
		drop(type("Order"), 350, 300);
		assertEquals(5, current().getDiagram().getFigures().size());
		// the association is drawn between its ends already
		assertFalse(drop(places, 300, 300));
		assertEquals(5, current().getDiagram().getFigures().size());
	}

	@Test
	public void printFitsOnePageOrSpreadsOverTwoByTwoSheets() throws Exception
	{
		open("Shop classes");
		drop(type("Customer"), 100, 100);
		drop(type("Order"), 500, 350);
		final File pages = new File(folder, "pages");
		System.setProperty(J2Printer.OUTPUT_DIR_PROPERTY, pages.getPath());
		final PrintManager manager = PrintManager.getInstance();
		onEdt(new Callable<Object>()
		{
			public Object call() throws Exception
			{
				manager.setScaleToPapers(true);
				manager.setFitToPage(true);
				pages.mkdir();
				item(window.getJMenuBar().getMenu(0).getPopupMenu(), "Print Current Diagram...").doClick();
				assertEquals(1, pages.list().length);

				// a diagram taller than the window shows
				current().getCanvas().setSize(600, 850);
				manager.setFitToPage(false);
				manager.setPapersHorizontal(2);
				manager.setPapersVertical(2);
				for (File page : pages.listFiles())
				{
					page.delete();
				}
				item(window.getJMenuBar().getMenu(0).getPopupMenu(), "Print Current Diagram...").doClick();
				assertEquals(4, pages.list().length);
				return null;
			}
		});
	}

	private Element type(String name)
	{
		return shop.getOwnedType(name);
	}

	private J_Diagram diagram(String name)
	{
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
				click(window.getOutline(), diagram(name), MouseEvent.BUTTON1, 2);
				// the model tree shows the package again, to drag from
				window.getOutline().getTree().setSelectionPath(new TreePath(window.getOutline().findNode(shop).getPath()));
				return null;
			}
		});
	}

	private void click(TreeMediator tree, Element element, int button, int count)
	{
		JTree jtree = tree.getTree();
		TreePath path = new TreePath(tree.findNode(element).getPath());
		jtree.setSelectionPath(path);
		Rectangle bounds = jtree.getPathBounds(path);
		int mask = button == MouseEvent.BUTTON1 ? InputEvent.BUTTON1_DOWN_MASK : (button == MouseEvent.BUTTON2 ? InputEvent.BUTTON2_DOWN_MASK : InputEvent.BUTTON3_DOWN_MASK);
		jtree.dispatchEvent(new MouseEvent(jtree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), mask, bounds.x + 2, bounds.y + 2, count, button == MouseEvent.BUTTON3, button));
	}

	/**
	 * Drops the model tree's node of the element on the current diagram with the mouse at (x, y),
	 * as dragging it there does.
	 */
	private boolean drop(final Element element, int x, int y) throws Exception
	{
		final AtomicReference<Point> origin = new AtomicReference<Point>();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				origin.set(current().getCanvas().getLocationOnScreen());
				return null;
			}
		});
		Robot robot = new Robot();
		robot.mouseMove(origin.get().x + x, origin.get().y + y);
		robot.waitForIdle();
		final AtomicReference<Boolean> result = new AtomicReference<Boolean>();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				JComponent canvas = current().getCanvas();
				DefaultMutableTreeNode node = window.getModelTree().findNode(element);
				result.set(canvas.getTransferHandler().importData(canvas, new TransferableNode(node)));
				return null;
			}
		});
		return result.get();
	}

	private static List<String> labels(TreeMediator tree)
	{
		List<String> labels = new ArrayList<String>();
		for (java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getRoot()).preorderEnumeration(); nodes.hasMoreElements();)
		{
			labels.add(nodes.nextElement().toString());
		}
		return labels;
	}

	private static JMenuItem item(JPopupMenu popup, String text)
	{
		for (Component item : popup.getComponents())
		{
			if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
			{
				return (JMenuItem) item;
			}
		}
		throw new AssertionError("no " + text);
	}

	private static <T> T find(Class<T> type)
	{
		for (java.awt.Window each : java.awt.Window.getWindows())
		{
			T found = find(each, type);
			if (found != null)
			{
				return found;
			}
		}
		throw new AssertionError("no " + type);
	}

	@SuppressWarnings("unchecked")
	private static <T> T find(Component component, Class<T> type)
	{
		if (type.isInstance(component) && component.isVisible())
		{
			return (T) component;
		}
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	private static void onEdt(final Callable<Object> job) throws Exception
	{
		final AtomicReference<Throwable> failure = new AtomicReference<Throwable>();
		SwingUtilities.invokeAndWait(new Runnable()
		{
			public void run()
			{
				try
				{
					job.call();
				}
				catch (Throwable e)
				{
					failure.set(e);
				}
			}
		});
		if (failure.get() instanceof Error)
		{
			throw (Error) failure.get();
		}
		if (failure.get() != null)
		{
			throw (Exception) failure.get();
		}
	}
}
