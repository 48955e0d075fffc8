/*
 * Drives the PrintManager singleton with a fake diagram view: printing, preview, and storing and
 * restoring printer settings. A dynamic proxy stands in for the diagram view. It returns a 600x850
 * canvas and the name "Orders", and answers nested interface calls with further proxies. A
 * listener, added once per class, records each page's expanded header text in PAGES; setUp clears
 * it. Printed pages go as PNG files into a per-test folder named through a J2Printer system
 * property, and the tests count them and their pixels. The manager and its printer are shared
 * across tests, so each test sets the layout and templates it needs.
 */
package com.belvidex.poseidon.printing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.wildcrest.j2printerworks.J2Printer;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.io.File;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.MultipleDocumentHandling;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.Sides;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class PrintManagerTest {

	/**
	 * Static because the listener that fills this list is registered once, in the class setup.
	 */
	private static final List<String> PAGES = new ArrayList<String>();

	private static PrintManager _manager;
	private File _folder;

	/** A diagram of 600x850 pixels: a blue frame around it and a red box in its lower right. */
	private final JComponent _canvas = new JComponent() {
		protected void paintComponent(Graphics g) {
			g.setColor(Color.blue);
			g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
			g.setColor(Color.red);
			g.fillRect(400, 600, 150, 200);
		}
	};

	@BeforeClass
	public static void createManager() throws Exception {
		// Set before getInstance, so the singleton's stored settings go to a temporary directory.
		// A directory already chosen by the caller is kept.
		if (System.getProperty("belvidex.config.dir") == null) {
			System.setProperty("belvidex.config.dir", Files.createTempDirectory("print-config").toString());
		}
		_manager = PrintManager.getInstance();
		// Runs after the PageManager's handler, so it sees each page's expanded values.
		_manager.getPrinter().addPropertyChangeListener(new PrintingEventHandler() {
			public void pageStart(int page) {
				// Expands the variables as they stand when a page starts. For the 2x2 layout this
				// yields "Orders 1-1 of 4" and so on.
				PAGES.add(VariableHelper.getInstance().replaceProperties("${DIAGRAM_NAME} ${PAGE_NUMBER_LONG} of ${PAGE_COUNT}"));
			}
		});
	}

	@Before
	public void setUp() throws Exception {
		_folder = Files.createTempDirectory("pages").toFile();
		// The print test expects one page-N.png per page in this folder.
		System.setProperty(J2Printer.OUTPUT_DIR_PROPERTY, _folder.getPath());
		PAGES.clear();
		// Sized explicitly because the canvas never sits in a visible container that would lay it
		// out.
		_canvas.setSize(600, 850);
		PageManager page = _manager.getPageManager();
		page.setHeaderShown(true);
		page.setFooterShown(true);
		page.setHeaderStyle(2);
		page.setFooterStyle(1);
		page.setLeftHeaderTemplate("${DIAGRAM_NAME}");
		page.setCenterFooterTemplate("Page ${PAGE_NUMBER} of ${PAGE_COUNT} (${PAGE_NUMBER_LONG})");
	}

	/** A diagram view as the diagram editor hands it over, for a diagram named "Orders". */
	private DiagramViewFacet view() {
		return (DiagramViewFacet) facet(DiagramViewFacet.class);
	}

	private Object facet(Class type) {
		// Any method returns the canvas if it is getCanvas, "Orders" if it returns a String, and a
		// further proxy if it returns an interface. For every other return type it returns null.
		return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] {type}, new InvocationHandler() {
			public Object invoke(Object proxy, Method method, Object[] args) {
				Class result = method.getReturnType();
				if (method.getName().equals("getCanvas")) {
					return _canvas;
				} else if (result == String.class) {
					return "Orders";
				} else if (result.isInterface()) {
					return facet(result);
				}
				return null;
			}
		});
	}

	/**
	 * The grid is sheets wide and sheets high; fitToPage false keeps the diagram split across
	 * those sheets.
	 */
	private void layOut(boolean fitToPage, int sheets) {
		_manager.setScaleToPapers(true);
		_manager.setFitToPage(fitToPage);
		_manager.setPapersHorizontal(sheets);
		_manager.setPapersVertical(sheets);
	}

	/** Counts the pixels of the given colour on a page file. */
	private int count(String file, Color color) throws Exception {
		BufferedImage image = ImageIO.read(new File(_folder, file));
		int n = 0;
		for (int x = 0; x < image.getWidth(); x++) {
			for (int y = 0; y < image.getHeight(); y++) {
				// Only exact colour matches are counted, so blended edge pixels do not add to the
				// total.
				n += image.getRGB(x, y) == color.getRGB() ? 1 : 0;
			}
		}
		return n;
	}

	@Test
	public void printSpreadsTheDiagramOverTwoByTwoSheets() throws Exception {
		// The 600x850 diagram is split in half each way, about 300x425 per sheet. The red box
		// covers x 400–550 and y 600–800, which lies wholly in the lower right quarter.
		layOut(false, 2);
		_manager.print(view(), false);
		assertEquals(4, _folder.list().length);
		// Long page numbers read row-column, and the pages run row by row.
		assertEquals(Arrays.asList("Orders 1-1 of 4", "Orders 1-2 of 4", "Orders 2-1 of 4", "Orders 2-2 of 4"), PAGES);
		// The red box lies on the lower right sheet alone.
		assertEquals(0, count("page-1.png", Color.red));
		assertEquals(0, count("page-3.png", Color.red));
		assertTrue(count("page-4.png", Color.red) > 0);
	}

	@Test
	public void previewShowsThePages() throws Exception {
		layOut(false, 2);
		// Queued on the event thread without waiting, since the preview dialog is left open. The
		// test polls for it instead.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				_manager.showPrintPreviewDialog(view(), null);
			}
		});
		JDialog preview = null;
		// Polls for up to 10 seconds (100 tries of 100 ms) for a showing JDialog.
		for (int i = 0; i < 100 && preview == null; i++) {
			Thread.sleep(100);
			Window[] windows = Window.getWindows();
			for (int k = 0; k < windows.length; k++) {
				if (windows[k] instanceof JDialog && windows[k].isShowing()) {
					preview = (JDialog) windows[k];
				}
			}
		}
		List labels = new ArrayList();
		collectPages(preview.getContentPane(), labels);
		preview.dispose();
		assertEquals(Arrays.asList("Page 1 of 4", "Page 2 of 4", "Page 3 of 4", "Page 4 of 4"), labels);
		// A preview must write no page files.
		assertEquals(0, _folder.list().length);
	}

	/**
	 * Walks the component tree depth-first and keeps the text of each label that has an icon;
	 * these are the page images in the preview.
	 */
	private void collectPages(java.awt.Container container, List labels) {
		for (int i = 0; i < container.getComponentCount(); i++) {
			java.awt.Component c = container.getComponent(i);
			if (c instanceof JLabel && ((JLabel) c).getIcon() != null) {
				labels.add(((JLabel) c).getText());
			} else if (c instanceof java.awt.Container) {
				collectPages((java.awt.Container) c, labels);
			}
		}
	}

	@Test
	public void settingsAreStoredAndRestored() {
		J2Printer printer = _manager.getPrinter();
		PrintRequestAttributeSet attributes = printer.getPrintRequestAttributeSet();
		printer.setOrientation(PageFormat.LANDSCAPE);
		printer.setPaperWidth(612);
		printer.setPaperHeight(792);
		attributes.add(MultipleDocumentHandling.SEPARATE_DOCUMENTS_COLLATED_COPIES);
		attributes.add(Sides.TWO_SIDED_LONG_EDGE);
		attributes.add(PrintQuality.HIGH);
		attributes.add(Chromaticity.MONOCHROME);
		// The values are stored, then overwritten with different ones, including an emptied header
		// template, so that restoreSettings must bring the stored ones back.
		_manager.storeSettings();

		printer.setOrientation(PageFormat.PORTRAIT);
		printer.setPaperWidth(100);
		printer.setPaperHeight(100);
		attributes.clear();
		_manager.getPageManager().setLeftHeaderTemplate("");
		_manager.restoreSettings();

		assertEquals(PageFormat.LANDSCAPE, printer.getOrientation());
		assertEquals(612, printer.getPaperWidth(), 0);
		assertEquals(792, printer.getPaperHeight(), 0);
		assertEquals(MultipleDocumentHandling.SEPARATE_DOCUMENTS_COLLATED_COPIES, attributes.get(MultipleDocumentHandling.class));
		assertEquals(Sides.TWO_SIDED_LONG_EDGE, attributes.get(Sides.class));
		assertEquals(PrintQuality.HIGH, attributes.get(PrintQuality.class));
		assertEquals(Chromaticity.MONOCHROME, attributes.get(Chromaticity.class));
		assertEquals("${DIAGRAM_NAME}", _manager.getPageManager().getLeftHeaderTemplate());
		// The orientation is reset because the printer is shared with the other tests.
		printer.setOrientation(PageFormat.PORTRAIT);
	}
}
