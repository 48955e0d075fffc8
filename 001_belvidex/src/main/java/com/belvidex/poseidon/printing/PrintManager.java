/*
 * Prints and previews a diagram canvas through a single J2Printer14 held by one lazily created
 * instance, together with a PrintService and a PageManager. Print settings move between the
 * printer and the shared Configuration: restoreSettings reads them when the instance is built, and
 * storeSettings writes them after page setup or when the print dialog is confirmed. Scaling has
 * two modes. Either the factor is computed so the canvas fills a grid of sheets (one sheet when
 * fit-to-page is on), or a manual factor is used. print and getPageableDiagram follow the same
 * path: keep the canvas, build a panel printer, set the printer scale, then give the PageManager
 * the sheet and page counts.
 */
package com.belvidex.poseidon.printing;

import com.belvidex.poseidon.configuration.Configuration;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.idraw.foundation.DiagramViewFacet;
import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.poseidon.util.Utils;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.J2Printer14;
import com.wildcrest.j2printerworks.PrintingEventHandler;

import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.awt.image.AffineTransformOp;
import java.awt.image.BufferedImage;
import java.awt.print.Pageable;

import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.Attribute;
import javax.print.attribute.EnumSyntax;
import javax.print.attribute.standard.Chromaticity;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.MultipleDocumentHandling;
import javax.print.attribute.standard.PrintQuality;
import javax.print.attribute.standard.Sides;
import javax.swing.JComponent;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

/**
 * Reached only through getInstance; the private constructor builds the printer, picks a print
 * service and restores saved settings before the instance is handed out.
 */
public class PrintManager 
{

    private static final Logger LOGGER = Logger.getLogger (PrintManager.class.getName ());
    
    /** The only instance. */
    private static PrintManager _instance;

    /** Horizontal constant for computing sheets needed for printing. */
    public static final int HORIZONTAL = 0;
    /** Vertical constant for computing sheets needed for printing. */
    public static final int VERTICAL = 1;
    
    /** J2Printer */
    private static J2Printer14 _printer;

    /**
     * Canvas of the diagram last passed to print or getPageableDiagram, null until one of them
     * runs; setPageAttributes and the print dialog listener read it from here instead of taking it
     * as an argument.
     */
    private JComponent _canvas;
    
    /**
     * Handed to the J2Printer14 constructor by createPrinter, so every printer made there gets
     * this key.
     */
    private static final String J2_PRINTER_WORKS_LICENSE_KEY = "YOUR_J2PRINTERWORKS_LICENSE_KEY";

    /** Configuration properties. */
    protected static final String KEY_PRINT_PREFIX = "jboogie/print/";
    /**
     * Keys under KEY_PRINT_PREFIX for the values storeSettings writes and restoreSettings reads
     * back; the sheet counts, manual scale and scale-to-papers flag use separate literal keys
     * written directly in those two methods.
     */
    private static final String KEY_PRINT_ORIENTATION = KEY_PRINT_PREFIX + "orientation";
    private static final String KEY_PRINT_TOP_MARGIN = KEY_PRINT_PREFIX + "topMargin";
    private static final String KEY_PRINT_BOTTOM_MARGIN = KEY_PRINT_PREFIX + "bottomMargin";
    private static final String KEY_PRINT_LEFT_MARGIN = KEY_PRINT_PREFIX + "leftMargin";
    private static final String KEY_PRINT_RIGHT_MARGIN = KEY_PRINT_PREFIX + "rightMargin";
    private static final String KEY_PRINT_NUMBER_OF_COPIES = KEY_PRINT_PREFIX + "numberOfCopies";
    private static final String KEY_PRINT_NUP = KEY_PRINT_PREFIX + "nup";
    private static final String KEY_PRINT_PAPER_HEIGHT = KEY_PRINT_PREFIX + "paperHeight";
    private static final String KEY_PRINT_PAPER_WIDTH = KEY_PRINT_PREFIX + "paperWidth";
    private static final String KEY_PRINT_STARTING_PAGE_NUMBER = KEY_PRINT_PREFIX + "startingPageNumber";
    private static final String KEY_PRINT_FIT_TO_PAGE = KEY_PRINT_PREFIX + "fitToPage";
    private static final String KEY_PRINT_COLLATE = KEY_PRINT_PREFIX + "collate";
    private static final String KEY_PRINT_JOB_NAME = KEY_PRINT_PREFIX + "jobName";
    private static final String KEY_PRINT_MEDIA_SIZE_NAME = KEY_PRINT_PREFIX + "mediaSizeName";
    private static final String KEY_PRINT_MEASUREMENT_UNIT = KEY_PRINT_PREFIX + "measurementUnit";
    private static final String KEY_PRINT_ALIGNMENT_HORIZONTAL = KEY_PRINT_PREFIX + "alignmentHorizontal";
    private static final String KEY_PRINT_ALIGNMENT_VERTICAL = KEY_PRINT_PREFIX + "alignmentVertical";
    private static final String KEY_PRINT_SIDES = KEY_PRINT_PREFIX + "sides";
    private static final String KEY_PRINT_PRINT_QUALITY = KEY_PRINT_PREFIX + "printQuality";
    private static final String KEY_PRINT_CHROMACITY = KEY_PRINT_PREFIX + "chromacity";

    
    /** The PageManager. */
    private PageManager _page;
    
    /** The number of sheets needed horizontally. */
    private static int _papersHorizontal;
    /** The number of sheets needed vertically. */
    private static int _papersVertical;

    /**
     * Chosen by findPrintService: the constructor takes the default, setPrinterAndPrintService
     * replaces it by name, and getPrintService fills it lazily while it is null.
     */
    private PrintService _printerService;

    /**
     * Only stored and returned through setReuestedTabResourceId and getRequestedTabId; no other
     * method here reads it.
     */
    private ResourceId _reuestedTabResourceId;

    /** True if we stretch the printed diagram to the number of pages needed. */
    private boolean _scaleToPapers;

    /** Stores the manually defined scale factor. */
    private double _scale;

    /** Fit to page-property. */
    private boolean _fitToPage;
    /**
     * Fallback for the fit-to-page key when restoreSettings finds it missing from a saved set.
     */
    private static final boolean DEFAULT_KEY_PRINT_FIT_TO_PAGE = true;

    /** Measurement unit */
    private int _measurementUnit;
    
    /** Used for horizintal alignment on page */
    private int _alignmentHorizontal;
    /** Used for vertical alignment on page */
    private int _alignmentVertical;
    
    
    /**
     * Constructor.
     */
    private PrintManager ()
    {
        // Start with one sheet each way and both scaling flags on; restoreSettings at the end may
        // overwrite these when saved settings exist.
        _papersHorizontal = 1;
        _papersVertical = 1;
        setScaleToPapers (true);
        setFitToPage(true);

        // The printer must exist before the listener and the PageManager below, which both use it.
        _printer = createPrinter();
        // Cross-platform dialogs are enabled on the printer only on macOS.
        if (Utils.isMacOs()) {
            _printer.setCrossPlatformDialogs(true);
        }
        
        // With a null name findPrintService skips the name search and returns the default service,
        // else the first one found, else null.
        _printerService = findPrintService(null);

        // When the user confirms the print dialog, the scale is recomputed for the current canvas
        // and all settings are saved, so choices made in the dialog persist.
        _printer.addPropertyChangeListener(new PrintingEventHandler() {
            public void printDialogOK() {
                calcScale(_canvas);
                PrintManager.this.storeSettings();
            }
        });

        // Created after the printer because it takes the printer; restoreSettings below needs
        // both.
        _page = new PageManager (_printer);
        
        // Runs last so saved values override the defaults set above.
        restoreSettings();
    }

    /**
     * The PageManager's settings are always restored. Everything else is read only when the paper
     * height key exists, and storeSettings always writes that key. So a first run keeps the
     * constructor's defaults, while any earlier save brings back the whole set.
     */
    public void restoreSettings() {
        Configuration cfg = Services.getInstance().getConfiguration();

        boolean printConfigExists =         
          	cfg.getAllEntriesMatching(KEY_PRINT_PAPER_HEIGHT).size()>0;
        _page.restoreSettings();

        // Check if printer atttributes are available from config
        if(!printConfigExists) return;
    	
		// The scale-to-papers default here is false, unlike the constructor's true; it applies
		// only if this key is absent from an otherwise saved set.
		_papersHorizontal = cfg.getInteger("poseidon/print/sheets_horizontal", 1);
		_papersVertical = cfg.getInteger("poseidon/print/sheets_vertical", 1);
		setScaleToPapers(cfg.getBoolean("poseidon/print/scale_to_papers", false));
        setFitToPage(cfg.getBoolean(KEY_PRINT_FIT_TO_PAGE, DEFAULT_KEY_PRINT_FIT_TO_PAGE));
        // storeSettings writes this only when both fit-to-page and scale-to-papers were off, so
        // otherwise the value from an earlier save, or 1, is read back.
        _scale = cfg.getDouble("poseidon/print/scale", 1);
        
        _measurementUnit = cfg.getInteger(KEY_PRINT_MEASUREMENT_UNIT, 0);

        // Both alignments default to -1 and are passed unchanged to every panel printer in
        // createPanelPrinter.
        _alignmentHorizontal = cfg.getInteger(KEY_PRINT_ALIGNMENT_HORIZONTAL, -1);
        _alignmentVertical = cfg.getInteger(KEY_PRINT_ALIGNMENT_VERTICAL, -1);
        
        // Set margins, orientation, printjob-name, media size from configuration
        try {
        	// Each of these printer setters has its own try block, so one rejected stored value
        	// does not stop the others; the catch applies a fixed default (1 here, 0.2 for
        	// margins) and logs the error.
        	_printer.setOrientation(cfg.getInteger(KEY_PRINT_ORIENTATION, 1));
        } catch (Exception 	ex) {
        	_printer.setOrientation(1);
        	logError("Setting value for orientation failed, default one is used", ex);
        }
        try {
        	_printer.setTopMargin(cfg.getDouble(KEY_PRINT_TOP_MARGIN,0.2));
        } catch (Exception 	ex) {
        	_printer.setTopMargin(0.2);
        	logError("Setting value for top margin failed, default one is used", ex);
        }
        try {
        	_printer.setBottomMargin(cfg.getDouble(KEY_PRINT_BOTTOM_MARGIN,0.2));
		} catch (Exception e) {
        	_printer.setBottomMargin(0.2);
        	logError("Setting value for bottom margin failed, default one is used", e);
		}
        try {
			_printer.setLeftMargin(cfg.getDouble(KEY_PRINT_LEFT_MARGIN,0.2));
		} catch (Exception e) {
        	_printer.setLeftMargin(0.2);
        	logError("Setting value for left margin failed, default one is used", e);
		}
        try {
			_printer.setRightMargin(cfg.getDouble(KEY_PRINT_RIGHT_MARGIN,0.2));
		} catch (Exception e) {
        	_printer.setRightMargin(0.2);
        	logError("Setting value for right margin failed, default one is used", e);
		}
        // Copies, n-up, starting page and job name have no fallback; an exception from these
        // setters propagates out of restoreSettings.
        _printer.setNumberOfCopies(cfg.getInteger(KEY_PRINT_NUMBER_OF_COPIES,1));
        _printer.setNup(cfg.getInteger(KEY_PRINT_NUP,1));
    	_printer.setStartingPageNumber(cfg.getInteger(KEY_PRINT_STARTING_PAGE_NUMBER,1));
    	_printer.setPrintJobName(cfg.getString(KEY_PRINT_JOB_NAME, "Poseidon for UML"));
    	try {
	    	// The stored int is turned back into the standard MediaSizeName constant via
	    	// MediaSizeNamePublic. With no stored value, ISO A4's value is used. Any failure, such
	    	// as a value outside the enum table, also falls back to A4 and is logged.
	    	MediaSizeName msnp = new MediaSizeNamePublic(cfg.getInteger(KEY_PRINT_MEDIA_SIZE_NAME, MediaSizeName.ISO_A4.getValue())).toStandard();
	    	_printer.getPrintRequestAttributeSet().add(msnp);	        
    	} catch (Exception eMSN) {
    		MediaSizeName msnp = new MediaSizeNamePublic(MediaSizeName.ISO_A4.getValue()).toStandard();
	    	_printer.getPrintRequestAttributeSet().add(msnp);	        
    		logError("Setting value for media size failed, default one is used", eMSN);
    	}
        // Defaults are A4 in units of 1/72 inch: 8.27 by 11.69 inches times 72 gives about 595 by
        // 842.
        _printer.setPaperWidth(cfg.getDouble(KEY_PRINT_PAPER_WIDTH, DEFAULT_PAPER_WIDTH));
        _printer.setPaperHeight(cfg.getDouble(KEY_PRINT_PAPER_HEIGHT, DEFAULT_PAPER_HEIGHT));
        // Each attribute is matched by its stored int among the listed constants; a missing key or
        // an unknown value adds nothing, so whatever the request set already holds for that
        // category stays.
        restoreAttribute(cfg, KEY_PRINT_COLLATE, new EnumSyntax[] {MultipleDocumentHandling.SINGLE_DOCUMENT,
                MultipleDocumentHandling.SEPARATE_DOCUMENTS_UNCOLLATED_COPIES,
                MultipleDocumentHandling.SEPARATE_DOCUMENTS_COLLATED_COPIES, MultipleDocumentHandling.SINGLE_DOCUMENT_NEW_SHEET});
        restoreAttribute(cfg, KEY_PRINT_SIDES, new EnumSyntax[] {Sides.ONE_SIDED, Sides.TWO_SIDED_LONG_EDGE, Sides.TWO_SIDED_SHORT_EDGE});
        restoreAttribute(cfg, KEY_PRINT_PRINT_QUALITY, new EnumSyntax[] {PrintQuality.DRAFT, PrintQuality.NORMAL, PrintQuality.HIGH});
        restoreAttribute(cfg, KEY_PRINT_CHROMACITY, new EnumSyntax[] {Chromaticity.MONOCHROME, Chromaticity.COLOR});
        
	}

    /** Adds the attribute among the given ones whose value storeSettings wrote under the key. */
    private void restoreAttribute(Configuration cfg, String key, EnumSyntax[] attributes) {
        // With the key missing, -1 matches none of the listed constants, whose values are all
        // non-negative.
        int value = cfg.getInteger(key, -1);
        for (int k = 0; k < attributes.length; k++) {
            // Values within one list differ, so at most one constant is added per call, replacing
            // any earlier one of that category in the set.
            if (attributes[k].getValue() == value) {
                _printer.getPrintRequestAttributeSet().add((Attribute) attributes[k]);
            }
        }
    }

    /**
     * Logs the message and stack trace at error level through the class logger.
     */
    private void logError(String s, Exception ex) {
		LOGGER.error(s, ex);
	}
    
    /**
     * Saves the printer's current values and this manager's scaling and alignment state to the
     * shared configuration, then lets the PageManager save its own; called after the page setup
     * dialog and when the print dialog is confirmed.
     */
    public void storeSettings() {
        Configuration cfg = Services.getInstance().getConfiguration();

        cfg.putInteger(KEY_PRINT_ORIENTATION, _printer.getOrientation());
        cfg.putDouble(KEY_PRINT_TOP_MARGIN, _printer.getTopMargin());
        cfg.putDouble(KEY_PRINT_BOTTOM_MARGIN, _printer.getBottomMargin());
        cfg.putDouble(KEY_PRINT_LEFT_MARGIN, _printer.getLeftMargin());
        cfg.putDouble(KEY_PRINT_RIGHT_MARGIN, _printer.getRightMargin());
        cfg.putInteger(KEY_PRINT_NUMBER_OF_COPIES, _printer.getNumberOfCopies());
        cfg.putInteger(KEY_PRINT_NUP, _printer.getNup());
        cfg.putDouble(KEY_PRINT_PAPER_HEIGHT, _printer.getPaperHeight());
        cfg.putDouble(KEY_PRINT_PAPER_WIDTH, _printer.getPaperWidth());
        cfg.putInteger(KEY_PRINT_STARTING_PAGE_NUMBER, _printer.getStartingPageNumber());

        // Only the active mode's values are written: the sheet counts under scale-to-papers, the
        // manual factor otherwise, and neither when fit-to-page is on, leaving earlier saved
        // values in the configuration.
        if (!isFitToPage()) {
            if (isScaleToPapers()) {
                cfg.putInteger("poseidon/print/sheets_vertical", _papersVertical);
                cfg.putInteger("poseidon/print/sheets_horizontal", _papersHorizontal);
            }
            else {
                cfg.putDouble("poseidon/print/scale", _scale);
            }
        }
        // Both flags are written in every case.
        cfg.putBoolean("poseidon/print/scale_to_papers", isScaleToPapers());
        cfg.putBoolean(KEY_PRINT_FIT_TO_PAGE, isFitToPage());

        // Each attribute is saved as its enum int only when present in the request set;
        // restoreSettings maps the int back to the constant.
        Attribute a = _printer.getPrintRequestAttributeSet().get(MultipleDocumentHandling.class);
        if (a != null) {
            cfg.putInteger(KEY_PRINT_COLLATE, ((MultipleDocumentHandling)a).getValue ());
        }
        cfg.putString(KEY_PRINT_JOB_NAME, _printer.getPrintJobName());

        // Media can also hold kinds other than a size name; only a MediaSizeName is saved, since
        // restoreSettings rebuilds a MediaSizeName from the int.
        a = _printer.getPrintRequestAttributeSet().get(Media.class);
        if (a != null) {
            if (a instanceof MediaSizeName) {
                cfg.putInteger (KEY_PRINT_MEDIA_SIZE_NAME, ((MediaSizeName)a).getValue());
            }
        }

        a = _printer.getPrintRequestAttributeSet().get(Sides.class);
        if (a != null) {
        	if (a instanceof Sides)
                cfg.putInteger (KEY_PRINT_SIDES, ((Sides)a).getValue());
        }

        a = _printer.getPrintRequestAttributeSet().get(PrintQuality.class);
        if (a != null) {
        	if (a instanceof PrintQuality)
                cfg.putInteger (KEY_PRINT_PRINT_QUALITY, ((PrintQuality)a).getValue());
        }

        a = _printer.getPrintRequestAttributeSet().get(Chromaticity.class);
        if (a != null) {
        	if (a instanceof Chromaticity)
                cfg.putInteger (KEY_PRINT_CHROMACITY, ((Chromaticity)a).getValue());
        }

        
        // Measurement unit and both alignments are always written, without any check of their
        // values.
        cfg.putInteger(KEY_PRINT_MEASUREMENT_UNIT, getMeasurementUnit());

        cfg.putInteger(KEY_PRINT_ALIGNMENT_HORIZONTAL, getAlignmentHorizontal());
        cfg.putInteger(KEY_PRINT_ALIGNMENT_VERTICAL, getAlignmentVertical());

        _page.storeSettings();
    }


    /** 
     * Creates ONE instance of the PrintManager. 
     */
    public static synchronized PrintManager getInstance() {
        // Synchronized so that concurrent first calls still build only one instance, since the
        // constructor also creates the printer and registers a listener on it.
        if ( _instance == null ) {
            _instance = new PrintManager ();
        }
        return _instance;
    }

    /**
     * @param papersHorizontal (number of papers needed horizontally)
     */
    public void setPapersHorizontal (int papersHorizontal) {
        // Writes the static count; calcScale(JComponent) reads it in scale-to-papers mode and
        // resets it to 1 when fit-to-page is also on.
        _papersHorizontal = papersHorizontal;
    }

    /**
     * Returns the number of papers needed horizontally.
     * 
     * @return int
     */
    public int getPapersHorizontal () {
        return _papersHorizontal;
    }

    /**
     * Sets the number of papers needed vertically.
     * 
     * @param papersVertical the number of papers needed vertically
     */
    public void setPapersVertical (int papersVertical) {
        _papersVertical = papersVertical;
    }

    /**
     * Returns the number of papers needed vertically.
     * 
     * @return int
     */
    public int getPapersVertical () {
        return _papersVertical;
    }
    
    /**
     * When true, calcScale(JComponent) derives the factor from the sheet counts; when false, the
     * manual factor from setScale is used.
     */
    public void setScaleToPapers (boolean scaleToPapers) {
        _scaleToPapers = scaleToPapers;

    }
    
    public boolean isScaleToPapers() {
        return _scaleToPapers;
    }

    /**
     * Manual factor used when scale-to-papers is off; calcScale(JComponent) overwrites it with the
     * computed factor in scale-to-papers mode, and setPageAttributes reads it to count sheets.
     */
    public void setScale (double scale) {
        _scale = scale;
    }
    
    public double getScale() {
        return _scale;
    }

    /**
     * Returns the maximum imageable area of the printer paper.
     * 
     * This rectangle is always like 0,0,width,height.
     * 
     * @return Rectangle2D
     */
    public static Rectangle2D getImageableArea() {
        // Builds a new J2PanelPrinter with no component on each call and takes its body width and
        // page 1 body height; 15 comes off each, so a body of 595 by 842 yields 580 by 827.
        J2PanelPrinter jPanelPrinter = new J2PanelPrinter();
        double widthOfPage = jPanelPrinter.getBodyWidth() - 15;
        double heightOfPage = jPanelPrinter.getBodyHeight(1) - 15;

        Rectangle2D.Double imageableArea = new Rectangle2D.Double(
                0,
                0,
                widthOfPage - 0 - 0,
                heightOfPage - 0 - 0
        );

        return imageableArea;
    }

    /** mediaSizeForName is used as default */
    private static final MediaSize mediaSizeForName = MediaSize.getMediaSizeForName (MediaSizeName.ISO_A4);
    /** Constant for paper format metric. */
    public static final double PAPER_FORMAT_METRIC = 72.0;
    /** Default value for paper height in units (defined as PAPER_FORMAT_METRIC units) */
    public static final double DEFAULT_PAPER_HEIGHT = mediaSizeForName.getY (MediaSize.INCH) * PAPER_FORMAT_METRIC; 
    /** Default value for paper width in units (defined as PAPER_FORMAT_METRIC units) */
    public static final double DEFAULT_PAPER_WIDTH = mediaSizeForName.getX (MediaSize.INCH) * PAPER_FORMAT_METRIC; 

    /**
     * Calculates the needed scale factor for a given diagram, number of sheets and imageable area.
     *
     * @param diagramBounds (dimensions of the canvas)
     * @param papersHorizontal (number of sheets needed horizontally)
     * @param papersVertical (number of sheets needed vertically)
     * @return double (the scale factor)
     */
    public double calcScale(Rectangle diagramBounds, int papersHorizontal, int papersVertical) {
    	boolean fitToPage = isFitToPage();
    	return calcScale(diagramBounds, papersHorizontal, papersVertical, fitToPage);
    }
    
    /**
     * Splits the diagram into equal cells, one per sheet, and returns the largest factor at which
     * a cell fits the imageable area in both directions; fitToPage forbids enlarging past 1.
     */
    public double calcScale(Rectangle diagramBounds, int papersHorizontal, int papersVertical, boolean fitToPage) {
        Rectangle2D ia = getImageableArea ();
        // Adding 0.5 before rounding rounds the cell size up, adding one even for an exact split:
        // 1000 wide over 2 sheets gives round(500.5) = 501. It also keeps a zero-size diagram at
        // 1, so the divisions below never divide by zero.
        long dw1 = Math.round(diagramBounds.getWidth() / papersHorizontal + 0.5);
        long dh1 = Math.round(diagramBounds.getHeight() / papersVertical + 0.5);
        
        // The scale has to be the same horizontally and vertically.
        double scaleX = ia.getWidth() / dw1;
        double scaleY = ia.getHeight() / dh1;
        // Example: imageable area 580 by 827 and a 1000 by 600 diagram on one sheet give cells
        // 1001 by 601, scaleX 0.579 and scaleY 1.376; the smaller, 0.579, makes the whole cell
        // fit.
        double scale = Math.min(scaleX,scaleY);
        // Without fit-to-page a small diagram is enlarged to fill its sheets; with it, a factor
        // such as 1.376 is cut to 1.0.
        if ( fitToPage && (scale > 1.0) ) {
            scale = 1.0;
        }
        return scale;
    }
    
    /**
     * Calculates the needed sheets for a given diagram, scale factor and direction.
     *
     * @param diagramBounds (dimensions of the canvas)
     * @param scale (scale factor)
     * @param direction (HORIZONTAL or VERTICAL)
     * @return int (number of papers needed)
     * @throws IllegalArgumentException
     * 
     * @see PrintManager#HORIZONTAL
     * @see PrintManager#VERTICAL
     */
    public static int calcNeededPapers (Rectangle diagramBounds, double scale, int direction) {
        int n = 0;
        double diagramSide = 0;
        double paperSide = 0;
        // Uses the same imageable area as calcScale, so both work against the same page size.
        Rectangle2D ia = getImageableArea ();

        switch ( direction ) {
            case HORIZONTAL:
                diagramSide = diagramBounds.getWidth ();
                paperSide = ia.getWidth ();
                break;
            case VERTICAL:
                diagramSide = diagramBounds.getHeight ();
                paperSide = ia.getHeight ();
                break;
            default:
                throw new IllegalArgumentException ("Illegal direction!");
        }

        // Adding 0.4999999999999 before rounding acts as a ceiling: 1200 wide at scale 0.5 on a
        // 580 side gives 1.034, plus the offset 1.534, rounded to 2; an exact 1.0 stays 1.
        n = (int)Math.round((diagramSide * scale) / paperSide + 0.4999999999999);
        // At least one sheet is returned, also for an empty diagram or a zero scale.
        return ( n > 0 ) ? n : 1;
    }

    /**
     * Configure the printer and print the given diagram.
     * 
     * @param diagram the diagram to print
     * @param showPrintDialog if a printer dialog should be shown for the user
     */
    public void print(DiagramViewFacet diagram, boolean showPrintDialog) {
        // The canvas is kept in the field because setPageAttributes and the dialog listener read
        // it from there.
        _canvas = diagram.getCanvas ();
        // Whether the print dialog appears is set per call and is not part of the saved settings.
        _printer.setPrintDialogUsed(showPrintDialog);
        _printer.setSeparatePrintThread(false);

        J2PanelPrinter panelPrinter = createPanelPrinter(_canvas);
        
        // The scale must be set before setPageAttributes, which counts sheets from _scale.
        calcScale(_canvas);
        setPageAttributes(diagram, panelPrinter);
        
    	try {
            // One ArrayIndexOutOfBoundsException triggers a single retry with the same panel
            // printer; a second one, or any other exception, reaches the caller.
            _printer.print (panelPrinter);
        } catch (ArrayIndexOutOfBoundsException ex) {
        	_printer.print (panelPrinter); // retry once
        }
    }

    /**
     * In scale-to-papers mode the factor is computed from the canvas bounds and sheet counts and
     * also kept in _scale; otherwise the manual _scale is used as is. Either way the result goes
     * to the printer.
     */
    private void calcScale(JComponent canvas) {
        double scale;
        if(isScaleToPapers()) {
        	if(isFitToPage()) {
	            // Fit-to-page in this mode puts the canvas on one sheet, so both counts are reset
	            // to 1 before computing, and storeSettings skips saving them.
	            setPapersHorizontal(1);
	            setPapersVertical(1);
        	}
            Rectangle diagramBounds = getCanvasBounds(canvas);
        	int papersHorizontal = getPapersHorizontal();
        	int papersVertical = getPapersVertical();
            scale = calcScale(diagramBounds, papersHorizontal ,papersVertical);
            setScale(scale);
        } else {
            scale = getScale();
        }
        _printer.setScale (scale);
    }

    /**
     * Each call makes a fresh panel printer for the canvas, with page rule 1 and the current
     * alignment values.
     */
    private J2PanelPrinter createPanelPrinter(JComponent canvas) {
        J2PanelPrinter panelPrinter = new J2PanelPrinter(canvas);
        panelPrinter.setPageRule(1);
        
        panelPrinter.setVerticalAlignment(_alignmentVertical);
        panelPrinter.setHorizontalAlignment(_alignmentHorizontal);
        
        return panelPrinter;
	}

    /**
     * Returns the bounds (width and height) of the drawing canvas.
     * 
     * @param canvas the JComponent, usually the diagram canvas
     * @return Rectangle
     */
    private Rectangle getCanvasBounds (JComponent canvas) {
        // Carries the canvas position too, but calcScale and calcNeededPapers use only its width
        // and height.
        return new Rectangle (canvas.getX(), canvas.getY(), canvas.getWidth(), canvas.getHeight());    
    }
    

    /**
     * Displays the page setup dialog.
     */
    public void showPageSetupDialog () {
        // Settings are saved once the dialog call returns, whatever the user chose there.
        _printer.showPageSetupDialog ();
        storeSettings();
    }

    public void showPrintPreviewDialog(DiagramViewFacet diagram, JFrame parentFrame)
    {
        // Builds the pageable first, which sets the printer scale and updates the PageManager by
        // the same steps print uses.
        Pageable pageableDiagram = getPageableDiagram (diagram);
        // The page setup button appears in the preview only on macOS.
        if ( Utils.isMacOs () ) {
            _printer.showPrintPreviewPageSetupButton (true);
        }
        else {
            _printer.showPrintPreviewPageSetupButton (false);
        }
        _printer.showPrintPreviewDialog (parentFrame, pageableDiagram);
    }

    /**
     * Runs the same preparation as print without printing and returns the panel printer as the
     * Pageable; it also replaces the stored canvas.
     */
    public Pageable getPageableDiagram(DiagramViewFacet diagram) {
        _canvas = diagram.getCanvas ();

        J2PanelPrinter panelPrinter = createPanelPrinter(_canvas);

        calcScale(_canvas);

        setPageAttributes(diagram, panelPrinter);
        return panelPrinter;
    }

    public String getPageNumber(int pageCount) {
        // The PageManager's state comes from restored settings and the last setPageAttributes
        // call.
        return _page.getPageNumber(pageCount);
    }

    /**
     * Reads _canvas and _scale rather than the diagram, so callers must store the canvas and set
     * the scale first. It then gives the PageManager the sheet counts from calcNeededPapers and
     * the panel printer's page count, and finally calls init.
     */
    private void setPageAttributes(DiagramViewFacet diagram, J2PanelPrinter panelPrinter) {
        Rectangle _canvasBounds = getCanvasBounds(_canvas);
		// Example: a 1200 by 900 canvas at scale 0.5 on a 580 by 827 area gives 2 sheets across
		// and 1 down.
		_page.setPapapersHorizontal(PrintManager.calcNeededPapers (_canvasBounds, _scale, PrintManager.HORIZONTAL));
        _page.setPapersVertical(PrintManager.calcNeededPapers (_canvasBounds, _scale, PrintManager.VERTICAL));
        _page.setNumberOfPages(panelPrinter.getNumberOfPages());
        _page.init(diagram);
    }
    
    public PageManager getPageManager() {
        return _page;
    }

    public J2Printer14 getPrinter() {
        return _printer;
    }

    public PrintService getPrintService() {
        // Looked up lazily by the printer's current name when no service is held, with the same
        // fallbacks as findPrintService.
        if ( _printerService == null ) {
        	_printerService = findPrintService(_printer.getName());
        }
        return _printerService;
    }

    /**
     * Sets the printer's target and name to the same value and looks up the matching service,
     * keeping getPrintService in step with the printer.
     */
    public void setPrinterAndPrintService(String name) {
        _printer.setPrinter(name);
        _printer.setName(name);
        _printerService = findPrintService(name);
    }
    
    /**
     * Returns the service whose name equals the given one exactly. With a null or empty name, or
     * no match, it returns the system default, else the first service found, else null when none
     * exist.
     */
    private PrintService findPrintService(String name) 
    {
    	// All services are fetched up front so the first one can serve as the last fallback.
    	PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
    	if (name != null && name.length() > 0 ) {
    		for (int k = 0; k < services.length; k++) {
    			PrintService service = services[k];
    			if ( service.getName().equals (name)) {
    				return service;
    			}
    		}
    	}
    	
    	PrintService defService = PrintServiceLookup.lookupDefaultPrintService();
    	if ( defService != null ) {
    	    return defService;
    	} else {
    	    return (services.length>0 ? services[0] : null);
    	}
	}


    /**
     * Each call builds a new printer; only the one made in the constructor is held by this class.
     */
    public static J2Printer14 createPrinter() {
        return new J2Printer14(J2_PRINTER_WORKS_LICENSE_KEY);
    }

    public ResourceId getRequestedTabId() {
        return _reuestedTabResourceId;
    }
    
    public void setReuestedTabResourceId(ResourceId tabId) {
        _reuestedTabResourceId = tabId;
    }
    
    public boolean isFitToPage() {
        return _fitToPage;
    }
    
    /**
     * Only a flag; it takes effect in calcScale and decides what storeSettings writes.
     */
    public void setFitToPage(boolean fitToPage) {
        _fitToPage = fitToPage;
    }
    
    /** Measurement unit for the print settings dialog */
    public int getMeasurementUnit() {
		return _measurementUnit;
	}
    /** Measurement unit for the print settings dialog */
	public void setMeasurementUnit(int measurementUnit) {
		_measurementUnit = measurementUnit;
	}

	/**
	 * Kept as given and handed to each new panel printer by createPanelPrinter; restoreSettings
	 * defaults it to -1.
	 */
	public int getAlignmentHorizontal() {
		return _alignmentHorizontal;
	}

	public void setAlignmentHorizontal(int alignment) {
		_alignmentHorizontal = alignment;
	}

	public int getAlignmentVertical() {
		return _alignmentVertical;
	}

	public void setAlignmentVertical(int alignment) {
		_alignmentVertical = alignment;
	}

	
	/**
	 * An extended implementation of MediaSizeName for publish the protected
	 * constructor of MediaSizeName.
	 */
	private static class MediaSizeNamePublic extends MediaSizeName 
	{
		/**
		 * Exposes MediaSizeName's protected constructor so a bare enum int from the configuration
		 * can be wrapped.
		 */
		MediaSizeNamePublic(int enumValue) {
			super(enumValue);
		}

		/** Returns the standard MediaSizeName constant with this enum value. */
		private MediaSizeName toStandard() {
			// Subtracting the table offset turns the int into an index into the enum value table,
			// yielding the shared standard constant; an int outside the table throws, which
			// restoreSettings catches.
			return (MediaSizeName) getEnumValueTable()[getValue() - getOffset()];
		}
	}

	/** 
	 * Returns the scaled buffered image for the given.
	 * @param image buffered image to be scaled
	 * @param dim size of the resulting image; width and height are scaled independently
	 */
	private BufferedImage resizeImage(BufferedImage image, Dimension dim) {

		BufferedImage thumbnail = null;
		double factorX = dim.getWidth()/image.getWidth();
		double factorY = dim.getHeight()/image.getHeight();
		
			AffineTransform transform = new AffineTransform();
			transform.scale(factorX, factorY);
			AffineTransformOp op = new AffineTransformOp(transform, AffineTransformOp.TYPE_BILINEAR);
			thumbnail = op.filter(image, thumbnail);
			
		return thumbnail;
	}

	
}
