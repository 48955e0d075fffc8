/*
 * Drives the main window from start to finish on a fresh copy of examples/shop.uml: browsing the
 * outline and model tree, editing in the property table, the tree's popup menu, moving by drag,
 * and undo and redo. Setup installs a key manager holding an evaluation key with startups left. It
 * starts the program beside a thread that presses the licence manager dialog's default button,
 * then checks that the dialog appeared and that one startup was used. Every test does its Swing
 * work inside onEdt, which runs a job on the event dispatch thread and rethrows its failure on the
 * test thread. Components are reached by walking the window's component tree with find. The static
 * helpers and LicenceManagerUser are shared with DiagramsTest.
 */
package com.belvidex.poseidon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.kernel.PoseidonKeyManager;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagRentLicense;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.anvil.ui.LicenseManagerDialog;
import com.belvidex.poseidon.custom.repobrowser.CustomDSLDetailMediator;
import com.belvidex.poseidon.repobrowser.DSLTreeUserObject;
import com.belvidex.poseidon.repobrowser.ShortCutType;
import com.belvidex.poseidon.repobrowser.TreeMediator;
import com.belvidex.poseidon.repobrowser.dnd.TransferableNode;
import com.belvidex.poseidon.repobrowser.viewer.base.DSLAttributeViewer;
import com.belvidex.poseidon.repobrowser.viewer.table.ElementTable;
import com.belvidex.poseidon.repositorybase.GlobalSubjectRepository;
import com.belvidex.poseidon.util.ProductVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import org.eclipse.uml2.uml.AggregationKind;
import org.eclipse.uml2.uml.Classifier;
import org.eclipse.uml2.uml.Collaboration;
import org.eclipse.uml2.uml.CombinedFragment;
import org.eclipse.uml2.uml.Element;
import org.eclipse.uml2.uml.Interaction;
import org.eclipse.uml2.uml.InteractionOperand;
import org.eclipse.uml2.uml.Operation;
import org.eclipse.uml2.uml.Package;
import org.eclipse.uml2.uml.Property;
import org.eclipse.uml2.uml.UMLPackage;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The jobs of the main window, each through the program's start on the example model.
 */
public class PoseidonTest
{
	/**
	 * Returned by Poseidon.start in setup and disposed in stop.
	 */
	private MainWindow window;
	/**
	 * The top-level model of the loaded copy; the tests reach domain, archive and behaviour from
	 * it by name.
	 */
	private Package model;

	@Before
	public void start() throws Exception
	{
		// A new temporary folder per test holds the config and the model copy, so nothing carries
		// over between tests.
		File folder = Files.createTempDirectory("poseidon").toFile();
		System.setProperty("belvidex.config.dir", folder.getPath());
		File modelFile = new File(folder, "shop.uml");
		Files.copy(new File("examples/shop.uml").toPath(), modelFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
		// an evaluation key run out, with startups left (built behind the check)
		PoseidonKeyManager keyManager = new PoseidonKeyManager(folder.getPath(), folder.getPath(), new ProductImpl("Poseidon", ProductEditionImpl.CE, ProductVersion.createProductVersion(8, 0, 0, "")));
		// Installed before start so that the program's licence check uses this manager; stop
		// resets it to null.
		PoseidonKeyManager.setInstance_TEST_ONLY(keyManager);
		LicenseKey evaluation = TestKeys.poseidonKey(KeyType.EVALUATION, 51, ProductEditionImpl.CE.getBitMask(), new LicenseTag[] {TestKeys.expires(-1), new TagRentLicense(false), new TagStartupsLeft(10)});
		keyManager.addKey(evaluation);
		// Read before start so the check after it can compare: 10 startups before means 9 expected
		// after.
		long startupsLeft = LicenseUtils.getStartupsLeft(evaluation);
		// The watcher runs beside Poseidon.start, which shows the licence manager. The join makes
		// sure the watcher has finished before its flag is read.
		LicenceManagerUser user = new LicenceManagerUser();
		user.start();
		window = Poseidon.start(modelFile);
		user.join();
		// pressed is set only when the watcher found a LicenseManagerDialog showing.
		assertTrue("the licence manager was shown", user.pressed);
		assertEquals("one startup used", startupsLeft - 1, LicenseUtils.getStartupsLeft(evaluation));
		assertNotNull(window);
		model = (Package) GlobalSubjectRepository.repository.getTopLevelModel();
	}

	@After
	public void stop() throws Exception
	{
		// Clears the static key manager so that the next test's setup starts from its own.
		PoseidonKeyManager.setInstance_TEST_ONLY(null);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				window.dispose();
				return null;
			}
		});
	}

	@Test
	public void browse() throws Exception
	{
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator outline = window.getOutline();
				// The outline lists packages only, in preorder: the model, then domain, archive
				// (nested in domain) and behaviour.
				assertEquals("[Shop, domain, archive, behaviour]", labels(outline).toString());

				TreeMediator tree = window.getModelTree();
				DefaultMutableTreeNode domainNode = tree.findNode(model.getNestedPackage("domain"));
				// Before anything is chosen in the outline, domain's node in the model tree is a
				// normal node without children.
				assertEquals(ShortCutType.NORMAL, userObject(domainNode).getShortCutType());
				assertEquals(0, domainNode.getChildCount());

				// choosing a package in the outline shows it in the model tree, with the way up
				Package domain = model.getNestedPackage("domain");
				select(outline, domain);
				// The node list starts with domain itself, then ".. Shop", the way up to the
				// owner, then domain's members in order.
				assertEquals("[domain, .. Shop, Customer, Order, Payable, places, archive, aCustomer]", children(tree, domain).toString());
				// an association end shows under its association, a return parameter nowhere
				Classifier customer = customer();
				// The return parameter of placeOrder has no node, so only item and quantity appear
				// under it. The ends orders and customer appear under places.
				assertEquals("[Customer, name, age, placeOrder]", children(tree, customer).toString());
				assertEquals("[placeOrder, item, quantity]", children(tree, customer.getFeature("placeOrder")).toString());
				assertEquals("[places, orders, customer]", children(tree, domain.getOwnedMember("places")).toString());
				return null;
			}
		});
	}

	@Test
	public void propertyTableAppliesAndReverts() throws Exception
	{
		// A null type makes the lookup match the name alone.
		final Classifier customer = customer();
		final Property age = customer.getAttribute("age", null);
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// Choosing the owner in the outline fills the model tree with customer's package.
				// Selecting age there fills the property table with age's rows.
				select(window.getOutline(), customer.getOwner());
				select(window.getModelTree(), age);
				// Apply becomes enabled only after the viewer hears of the edit through the key
				// release that type() sends.
				type(viewer("Name").getEditor(), "years");
				assertTrue(button("Apply").isEnabled());
				button("Apply").doClick();
				assertEquals("years", age.getName());
				// After Apply, the model tree shows the new name too.
				assertTrue(labels(window.getModelTree()).contains("years"));

				type(viewer("Name").getEditor(), "months");
				// Revert puts the model's value back into the editor, so the unapplied "months"
				// never reaches the model.
				button("Revert").doClick();
				assertEquals("years", ((JTextComponent) viewer("Name").getEditor()).getText());
				assertEquals("years", age.getName());

				// an upper bound below the lower one is refused and the model stays as it was
				age.setLower(1);
				// The lower bound was changed straight on the model, outside the table.
				// Reselecting customer and then age rebuilds the rows with the new bound.
				select(window.getModelTree(), customer);
				select(window.getModelTree(), age);
				type(viewer("Upper Bound").getEditor(), "0");
				button("Apply").doClick();
				// Upper 0 is below lower 1, so Apply is refused and the upper bound keeps its
				// previous value of 1.
				assertEquals(1, age.getUpper());

				// the parameters that UML2's Operation redefines give one row
				select(window.getModelTree(), customer.getFeature("placeOrder"));
				// rows() returns every row with the label; exactly one must carry "Return Type".
				assertEquals(1, rows("Return Type").size());

				// shown read-only, no row can be edited but the read-only flag's own
				ElementTable table = find(new CustomDSLDetailMediator(null, null, null, age, true, null, false).getVisualComponent(), ElementTable.class, null);
				// In column 0, each row's viewer carries the row label. The expected editability
				// of column 1 is true only for the label "Read Only", and the label is the failure
				// message.
				for (int row = 0; row < table.getRowCount(); row++)
				{
					String label = ((javax.swing.JLabel) ((DSLAttributeViewer) table.getValueAt(row, 0)).getLabel()).getText().trim();
					assertEquals(label, label.equals("Read Only"), table.isCellEditable(row, 1));
				}

				// a kind chosen for one end of an association sets the other end's back to none
				Property orders = (Property) customer.getAttribute("orders", null);
				Property otherEnd = orders.getOtherEnd();
				otherEnd.setAggregation(AggregationKind.SHARED_LITERAL);
				select(window.getModelTree(), orders);
				((JComboBox) viewer("Aggregation").getEditor()).setSelectedItem(AggregationKind.COMPOSITE_LITERAL);
				button("Apply").doClick();
				assertEquals(AggregationKind.COMPOSITE_LITERAL, orders.getAggregation());
				assertEquals(AggregationKind.NONE_LITERAL, otherEnd.getAggregation());

				// a guard typed for an operand without one is created, and Undo takes it away
				Interaction placeOrder = (Interaction) ((Collaboration) model.getNestedPackage("behaviour").getOwnedMember("Ordering")).getOwnedBehavior("PlaceOrder");
				InteractionOperand operand = ((CombinedFragment) placeOrder.createFragment("check", UMLPackage.Literals.COMBINED_FRAGMENT)).createOperand("ok");
				// The outline chooses behaviour so that the model tree holds the new operand.
				select(window.getOutline(), model.getNestedPackage("behaviour"));
				select(window.getModelTree(), operand);
				type(viewer("Guard").getEditor(), "paid");
				button("Apply").doClick();
				assertEquals("paid", operand.getGuard().getName());
				// Item 0 of menu 1 is Undo, as undoAndRedo asserts. Undo takes away the guard that
				// Apply created.
				window.getJMenuBar().getMenu(1).getItem(0).doClick();
				assertNull(operand.getGuard());
				return null;
			}
		});
	}

	@Test
	public void rightClickDeletesAndCreates() throws Exception
	{
		final Classifier customer = customer();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator tree = window.getModelTree();
				// Rooting the model tree at domain gives customer and its features nodes to
				// right-click.
				tree.setStart(model.getNestedPackage("domain"));
				Property name = (Property) customer.getAttribute("name", null);
				// Delete removes the attribute from both the tree and the model.
				menuItem(popup(tree, name), "Delete").doClick();
				assertNull(tree.findNode(name));
				assertNull(customer.getAttribute("name", null));

				// "Create" is a submenu; its entry "Operation" adds an owned operation to
				// Customer. That operation comes after placeOrder, at index 1.
				JMenu create = (JMenu) menuItem(popup(tree, customer), "Create");
				menuItem(create.getPopupMenu(), "Operation").doClick();
				Operation created = ((org.eclipse.uml2.uml.Class) customer).getOwnedOperations().get(1);
				assertNotNull(tree.findNode(created));

				// the top model can't be deleted
				tree.setStart(model);
				// The entry is present for the model but disabled.
				assertFalse(menuItem(popup(tree, model), "Delete").isEnabled());
				return null;
			}
		});
	}

	@Test
	public void dragMovesIntoNamespace() throws Exception
	{
		final Package domain = model.getNestedPackage("domain");
		final Classifier customer = customer();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator tree = window.getModelTree();
				tree.setStart(domain);
				Element order = domain.getOwnedType("Order");
				Package archive = domain.getNestedPackage("archive");
				// The drop moves Order into archive. With the tree still rooted at domain, Order
				// no longer has a node there.
				assertTrue(drop(tree, order, archive));
				assertSame(archive, order.getOwner());
				assertNull(tree.findNode(order));

				Operation placeOrder = ((org.eclipse.uml2.uml.Class) customer).getOwnedOperation("placeOrder", null, null);
				// Moving a class into an operation, or a class into itself, is refused; Customer
				// stays in domain.
				assertFalse(drop(tree, domain.getOwnedType("Payable"), placeOrder));
				assertFalse(drop(tree, customer, customer));
				assertSame(domain, customer.getOwner());
				return null;
			}
		});
	}

	@Test
	public void undoAndRedo() throws Exception
	{
		final Classifier customer = customer();
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				// Selecting the owner in the outline and then customer in the model tree shows
				// customer's rows in the table.
				select(window.getOutline(), customer.getOwner());
				select(window.getModelTree(), customer);
				type(viewer("Name").getEditor(), "Client");
				button("Apply").doClick();
				JMenu edit = window.getJMenuBar().getMenu(1);
				assertEquals("Edit", edit.getText());
				// The Edit menu holds exactly two items, Undo then Redo.
				assertEquals(2, edit.getItemCount());
				JMenuItem undo = edit.getItem(0);
				JMenuItem redo = edit.getItem(1);
				assertEquals("Undo", undo.getText());
				assertEquals("Redo", redo.getText());
				// Nothing has been undone yet, so Redo is disabled.
				assertFalse(redo.isEnabled());

				undo.doClick();
				assertEquals("Customer", customer.getName());
				// Undo refreshes the shown editor as well as the model.
				assertEquals("Customer", ((JTextComponent) viewer("Name").getEditor()).getText());
				redo.doClick();
				assertEquals("Client", customer.getName());

				// The popup's Delete removes customer from its owner; Undo brings its node back.
				menuItem(popup(window.getModelTree(), customer), "Delete").doClick();
				assertNull(customer.getOwner());
				undo.doClick();
				assertNotNull(window.getModelTree().findNode(customer));
				return null;
			}
		});
	}

	@Test
	public void deletedClassifierIsNoLongerNamed() throws Exception
	{
		final Classifier customer = customer();
		// An element in domain whose Classifier row names Customer.
		final Element instance = model.getNestedPackage("domain").getOwnedMember("aCustomer");
		onEdt(new Callable<Object>()
		{
			public Object call()
			{
				TreeMediator tree = window.getModelTree();
				tree.setStart(model.getNestedPackage("domain"));
				menuItem(popup(tree, customer), "Delete").doClick();
				// The instance is reselected after each change so that the table is rebuilt from
				// the model.
				select(tree, instance);
				assertNull(((JComboBox) viewer("Classifier").getEditor()).getSelectedItem());

				window.getJMenuBar().getMenu(1).getItem(0).doClick();
				select(tree, instance);
				// Undo restores the very same Customer object as the selected classifier.
				assertSame(customer, ((JComboBox) viewer("Classifier").getEditor()).getSelectedItem());
				return null;
			}
		});
	}

	/**
	 * Waits for the licence manager of the start and presses its button, as a user without a key
	 * does.
	 */
	static class LicenceManagerUser extends Thread
	{
		/**
		 * Ends the watcher's loop once set; the test reads it after join.
		 */
		volatile boolean pressed;

		public void run()
		{
			// The watcher looks at most 300 times, 100 ms apart, about 30 seconds in all, and
			// stops after the first press.
			for (int wait = 0; wait < 300 && !pressed; wait++)
			{
				for (final Window each : Window.getWindows())
				{
					if (each instanceof LicenseManagerDialog && each.isShowing())
					{
						// The click runs on the event dispatch thread, while this watcher runs off
						// it. It presses the dialog's default button.
						SwingUtilities.invokeLater(new Runnable()
						{
							public void run()
							{
								((LicenseManagerDialog) each).getRootPane().getDefaultButton().doClick();
							}
						});
						// Set as soon as the click is posted, before it runs; every
						// LicenseManagerDialog showing in the same round gets a click.
						pressed = true;
					}
				}
				try
				{
					Thread.sleep(100);
				}
				catch (InterruptedException e)
				{
					// An interrupt ends the watcher with pressed as it stands.
					return;
				}
			}
		}
	}

	/**
	 * Customer, a type owned by the package domain.
	 */
	private Classifier customer()
	{
		return (Classifier) model.getNestedPackage("domain").getOwnedType("Customer");
	}

	/**
	 * Drops the node of the element on the node of the target, as a drag in the tree does.
	 */
	private boolean drop(TreeMediator tree, Element element, Element target)
	{
		// The target's node is selected as the drop location. importData runs only when canImport
		// accepts the flavors, so a refused move returns false without any import.
		JTree jtree = tree.getTree();
		DefaultMutableTreeNode node = tree.findNode(element);
		jtree.setSelectionPath(new TreePath(tree.findNode(target).getPath()));
		return jtree.getTransferHandler().canImport(jtree, new TransferableNode(node).getTransferDataFlavors())
			&& jtree.getTransferHandler().importData(jtree, new TransferableNode(node));
	}

	/**
	 * Right-clicks the node of the element and returns the popup shown.
	 */
	static JPopupMenu popup(TreeMediator tree, Element element)
	{
		// Scrolling to the path expands its parents, so getPathBounds has bounds to aim at. A
		// button-3 release marked as popup trigger is dispatched 2 pixels inside the node.
		JTree jtree = tree.getTree();
		TreePath path = new TreePath(tree.findNode(element).getPath());
		jtree.scrollPathToVisible(path);
		Rectangle bounds = jtree.getPathBounds(path);
		jtree.dispatchEvent(new MouseEvent(jtree, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), InputEvent.BUTTON3_DOWN_MASK,
			bounds.x + 2, bounds.y + 2, 1, true, MouseEvent.BUTTON3));
		// The first visible popup found in any window is hidden and returned, and its items can
		// still be clicked. When none is visible, the test fails with "no popup".
		for (Window each : Window.getWindows())
		{
			JPopupMenu popup = find(each, JPopupMenu.class, null);
			if (popup != null && popup.isVisible())
			{
				popup.setVisible(false);
				return popup;
			}
		}
		throw new AssertionError("no popup");
	}

	/**
	 * Only the popup's direct children are searched, and the first whose text matches wins. A
	 * JMenu is a JMenuItem, so submenus such as "Create" are found too.
	 */
	static JMenuItem menuItem(JPopupMenu popup, String text)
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

	private void select(TreeMediator tree, Element element)
	{
		// Fails the test when the element has no node in the tree as it now stands.
		DefaultMutableTreeNode node = tree.findNode(element);
		assertNotNull(node);
		tree.getTree().setSelectionPath(new TreePath(node.getPath()));
	}

	/**
	 * Types the text into the editor as a user would: the viewer hears of it when the key is let go.
	 */
	private void type(Component editor, String text)
	{
		((JTextComponent) editor).setText(text);
		// The text is set first. A single synthetic release of 'a' then goes straight to every key
		// listener, so listeners must read the editor's text rather than the key.
		KeyEvent released = new KeyEvent(editor, KeyEvent.KEY_RELEASED, System.currentTimeMillis(), 0, KeyEvent.VK_A, 'a');
		for (java.awt.event.KeyListener listener : editor.getKeyListeners())
		{
			listener.keyReleased(released);
		}
	}

	/**
	 * The first row with the label; fails the test when there is none.
	 */
	private DSLAttributeViewer viewer(String label)
	{
		List<DSLAttributeViewer> rows = rows(label);
		if (rows.isEmpty())
		{
			throw new AssertionError("no row " + label);
		}
		return rows.get(0);
	}

	/**
	 * The viewers of the shown table's rows with the label.
	 */
	private List<DSLAttributeViewer> rows(String label)
	{
		// The first ElementTable in the window's component tree; column 1 of each row holds the
		// viewer, whose label is compared after trimming.
		ElementTable table = find(window, ElementTable.class, null);
		List<DSLAttributeViewer> rows = new ArrayList<DSLAttributeViewer>();
		for (int row = 0; row < table.getRowCount(); row++)
		{
			DSLAttributeViewer viewer = (DSLAttributeViewer) table.getValueAt(row, 1);
			if (label.equals(((javax.swing.JLabel) viewer.getLabel()).getText().trim()))
			{
				rows.add(viewer);
			}
		}
		return rows;
	}

	/**
	 * The first button in depth-first order whose text matches exactly.
	 */
	private AbstractButton button(String text)
	{
		return find(window, AbstractButton.class, text);
	}

	/**
	 * The DSLTreeUserObject stored in a model tree node.
	 */
	private static DSLTreeUserObject userObject(DefaultMutableTreeNode node)
	{
		return (DSLTreeUserObject) node.getUserObject();
	}

	/**
	 * The label of the element's node and those of its children.
	 */
	private static List<String> children(TreeMediator tree, Element element)
	{
		// The node's own label first, then those of its direct children only.
		DefaultMutableTreeNode node = tree.findNode(element);
		List<String> labels = new ArrayList<String>();
		labels.add(node.toString());
		for (int index = 0; index < node.getChildCount(); index++)
		{
			labels.add(node.getChildAt(index).toString());
		}
		return labels;
	}

	/**
	 * Preorder over the whole tree from the root, root included.
	 */
	static List<String> labels(TreeMediator tree)
	{
		List<String> labels = new ArrayList<String>();
		for (java.util.Enumeration<?> nodes = ((DefaultMutableTreeNode) tree.getRoot()).preorderEnumeration(); nodes.hasMoreElements();)
		{
			labels.add(nodes.nextElement().toString());
		}
		return labels;
	}

	/**
	 * Depth-first search returning the first component of the type. The text is compared only when
	 * non-null, and then through AbstractButton, so callers pass text only for buttons.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T find(Component component, Class<T> type, String text)
	{
		if (type.isInstance(component) && (text == null || text.equals(((AbstractButton) component).getText())))
		{
			return (T) component;
		}
		if (component instanceof Container)
		{
			for (Component child : ((Container) component).getComponents())
			{
				T found = find(child, type, text);
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * invokeAndWait blocks until the job ends. Catching Throwable there moves any failure,
	 * assertions included, back to the test thread. Errors are rethrown as they are and anything
	 * else as Exception, and the job's return value is dropped.
	 */
	static void onEdt(final Callable<Object> job) throws Exception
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
