/*
 * Stand-in for J2Printer of the J2PrinterWorks printing library (com.wildcrest.j2printerworks),
 * which cannot be had. Only the members that poseidon.printing calls, done with java.awt.print.
 * The printer is a device: when the system property "belvidex.print.dir" names a folder, print()
 * writes each page there as a PNG file (page-1.png, page-2.png, ...); otherwise the pages go to
 * the system's printer through a PrinterJob.
 */
package com.wildcrest.j2printerworks;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.print.Book;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.Media;
import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;
import javax.print.attribute.standard.NumberUp;
import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

/**
 * Prints a Pageable with a header and a footer on each page. Header and footer texts may hold
 * "###" for the page number and "|||pattern|||" for the current date in a SimpleDateFormat
 * pattern. Margins are in inches, paper and body sizes in points. A header or footer style of 0
 * leaves it out; any other style shows it, and style 2 also draws a line between it and the body.
 */
public class J2Printer
{
    /** System property naming the folder that printed pages are written to as PNG files. */
    public static final String OUTPUT_DIR_PROPERTY = "belvidex.print.dir";

    static final String PRINTING_START = "printingStart";
    static final String PAGE_START = "pageStart";
    static final String PRINT_DIALOG_OK = "printDialogOK";

    private static final double POINTS_PER_INCH = 72.0;
    private static final Font BAND_FONT = new Font("SansSerif", Font.PLAIN, 9);
    /** Height that a shown header or footer takes from the page. */
    private static final double BAND_HEIGHT = 16;
    /** Pixels per point of the page files. */
    private static final double FILE_RESOLUTION = 2;
    private static final Pattern DATE_MACRO = Pattern.compile("\\|\\|\\|(.*?)\\|\\|\\|");
    private static final MediaSizeName[] PAPERS = {
        MediaSizeName.ISO_A4, MediaSizeName.ISO_A3, MediaSizeName.ISO_A5, MediaSizeName.NA_LETTER, MediaSizeName.NA_LEGAL
    };

    /** The latest printer made: J2PanelPrinters lay out their pages with its settings. */
    private static J2Printer _current;

    private final PropertyChangeSupport _listeners = new PropertyChangeSupport(this);
    private final String[] _header = {"", "", ""};
    private final String[] _footer = {"", "", ""};
    private int _headerStyle = 1;
    private int _footerStyle = 1;
    private double _topMargin = 0.2;
    private double _bottomMargin = 0.2;
    private double _leftMargin = 0.2;
    private double _rightMargin = 0.2;
    private int _orientation = PageFormat.PORTRAIT;
    private int _numberOfCopies = 1;
    private int _nup = 1;
    private int _startingPageNumber = 1;
    private String _printJobName = "";
    private final PrintRequestAttributeSet _attributes = new HashPrintRequestAttributeSet();
    private double _paperWidth;
    private double _paperHeight;
    private double _scale = 1;
    private boolean _printDialogUsed = true;
    private boolean _separatePrintThread;
    private boolean _crossPlatformDialogs;
    private String _name;
    private Pageable _pageable;
    private boolean _previewPageSetupButton;

    public J2Printer()
    {
        setPaper(MediaSizeName.ISO_A4);
        _current = this;
    }

    static J2Printer getCurrent()
    {
        return _current != null ? _current : new J2Printer();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener)
    {
        _listeners.addPropertyChangeListener(listener);
    }

    public void setLeftHeader(String text) { _header[0] = text; }
    public void setCenterHeader(String text) { _header[1] = text; }
    public void setRightHeader(String text) { _header[2] = text; }
    public void setLeftFooter(String text) { _footer[0] = text; }
    public void setCenterFooter(String text) { _footer[1] = text; }
    public void setRightFooter(String text) { _footer[2] = text; }

    public int getHeaderStyle() { return _headerStyle; }
    public void setHeaderStyle(int style) { _headerStyle = style; }
    public int getFooterStyle() { return _footerStyle; }
    public void setFooterStyle(int style) { _footerStyle = style; }

    public double getTopMargin() { return _topMargin; }
    public void setTopMargin(double inches) { _topMargin = checkMargin(inches); }
    public double getBottomMargin() { return _bottomMargin; }
    public void setBottomMargin(double inches) { _bottomMargin = checkMargin(inches); }
    public double getLeftMargin() { return _leftMargin; }
    public void setLeftMargin(double inches) { _leftMargin = checkMargin(inches); }
    public double getRightMargin() { return _rightMargin; }
    public void setRightMargin(double inches) { _rightMargin = checkMargin(inches); }

    private static double checkMargin(double inches)
    {
        if (!(inches >= 0)) {
            throw new IllegalArgumentException("Illegal margin: " + inches);
        }
        return inches;
    }

    public int getOrientation() { return _orientation; }

    /** PageFormat.LANDSCAPE, PORTRAIT or REVERSE_LANDSCAPE. */
    public void setOrientation(int orientation)
    {
        if (orientation != PageFormat.LANDSCAPE && orientation != PageFormat.PORTRAIT
                && orientation != PageFormat.REVERSE_LANDSCAPE) {
            throw new IllegalArgumentException("Illegal orientation: " + orientation);
        }
        _orientation = orientation;
    }

    public int getNumberOfCopies() { return _numberOfCopies; }
    public void setNumberOfCopies(int copies) { _numberOfCopies = copies; }
    public int getNup() { return _nup; }
    public void setNup(int nup) { _nup = nup; }
    public int getStartingPageNumber() { return _startingPageNumber; }
    public void setStartingPageNumber(int number) { _startingPageNumber = number; }
    public String getPrintJobName() { return _printJobName; }
    public void setPrintJobName(String name) { _printJobName = name; }

    public PrintRequestAttributeSet getPrintRequestAttributeSet() { return _attributes; }

    /** Width of the paper in points, as it lies in portrait orientation. */
    public double getPaperWidth() { return _paperWidth; }
    public void setPaperWidth(double points) { _paperWidth = points; }
    /** Height of the paper in points, as it lies in portrait orientation. */
    public double getPaperHeight() { return _paperHeight; }
    public void setPaperHeight(double points) { _paperHeight = points; }

    private void setPaper(MediaSizeName paper)
    {
        MediaSize size = MediaSize.getMediaSizeForName(paper);
        _paperWidth = size.getX(MediaSize.INCH) * POINTS_PER_INCH;
        _paperHeight = size.getY(MediaSize.INCH) * POINTS_PER_INCH;
    }

    double getScale() { return _scale; }
    public void setScale(double scale) { _scale = scale; }

    public void setPrintDialogUsed(boolean used) { _printDialogUsed = used; }
    public void setSeparatePrintThread(boolean separate) { _separatePrintThread = separate; }
    /** Kept only: the stand-in's dialogs are Swing dialogs on every platform. */
    public void setCrossPlatformDialogs(boolean crossPlatform) { _crossPlatformDialogs = crossPlatform; }

    /** The name of the printer that print() uses when no output folder is set. */
    public String getName() { return _name; }
    public void setName(String name) { _name = name; }
    public void setPrinter(String name) { _name = name; }

    /** The Pageable of the latest print or preview. */
    public Pageable getPageable() { return _pageable; }

    public void showPrintPreviewPageSetupButton(boolean shown) { _previewPageSetupButton = shown; }

    private double getPageWidth()
    {
        return _orientation == PageFormat.PORTRAIT ? _paperWidth : _paperHeight;
    }

    private double getPageHeight()
    {
        return _orientation == PageFormat.PORTRAIT ? _paperHeight : _paperWidth;
    }

    /** Width of the part of a page between the margins, in points. */
    double getBodyWidth()
    {
        return getPageWidth() - (_leftMargin + _rightMargin) * POINTS_PER_INCH;
    }

    /** Height of the part of a page between the margins, header and footer, in points. */
    double getBodyHeight()
    {
        return getPageHeight() - (_topMargin + _bottomMargin) * POINTS_PER_INCH
                - bandHeight(_headerStyle) - bandHeight(_footerStyle);
    }

    private static double bandHeight(int style)
    {
        return style == 0 ? 0 : BAND_HEIGHT;
    }

    /**
     * Prints the pages, to PNG files in the folder named by the system property
     * "belvidex.print.dir" when it is set, else to the printer.
     */
    public void print(final Pageable pageable)
    {
        Runnable job = new Runnable() {
            public void run() {
                try {
                    String folder = System.getProperty(OUTPUT_DIR_PROPERTY);
                    // Reading this system property is this stub's own addition; the J2PrinterWorks
                    // J2Printer does not look at it, so with the real library a folder set here
                    // has no effect and pages always go to a printer.
                    if (folder != null && folder.length() > 0) {
                        printToFolder(pageable, new File(folder));
                    } else {
                        printToPrinter(pageable);
                    }
                } catch (PrinterException e) {
                    throw new IllegalStateException("Printing failed: " + e.getMessage(), e);
                } catch (IOException e) {
                    throw new IllegalStateException("Printing failed: " + e.getMessage(), e);
                }
            }
        };
        if (_separatePrintThread) {
            new Thread(job, "J2Printer").start();
        } else {
            job.run();
        }
    }

    private void printToFolder(Pageable pageable, File folder) throws PrinterException, IOException
    {
        if (_printDialogUsed) {
            if (!pageSetup("Print to the folder " + folder, _printJobName)) {
                return;
            }
            _listeners.firePropertyChange(PRINT_DIALOG_OK, null, Boolean.TRUE);
        }
        folder.mkdirs();
        startPrinting(pageable);
        for (int i = 0; i < pageable.getNumberOfPages(); i++) {
            File file = new File(folder, "page-" + (i + 1) + ".png");
            if (!ImageIO.write(renderPage(pageable, i, FILE_RESOLUTION), "png", file)) {
                throw new IOException("Cannot write " + file);
            }
        }
    }

    private void printToPrinter(final Pageable pageable) throws PrinterException
    {
        PrinterJob job = PrinterJob.getPrinterJob();
        PrintService[] services = PrintServiceLookup.lookupPrintServices(null, null);
        for (int i = 0; i < services.length; i++) {
            if (services[i].getName().equals(_name)) {
                job.setPrintService(services[i]);
            }
        }
        PrintRequestAttributeSet attributes = new HashPrintRequestAttributeSet(_attributes);
        attributes.add(new Copies(_numberOfCopies));
        attributes.add(new NumberUp(_nup));
        attributes.add(new JobName(_printJobName, null));
        if (_printDialogUsed) {
            if (!job.printDialog(attributes)) {
                return;
            }
            _listeners.firePropertyChange(PRINT_DIALOG_OK, null, Boolean.TRUE);
        }
        startPrinting(pageable);
        Paper paper = new Paper();
        paper.setSize(_paperWidth, _paperHeight);
        paper.setImageableArea(0, 0, _paperWidth, _paperHeight);
        PageFormat format = new PageFormat();
        format.setPaper(paper);
        format.setOrientation(_orientation);
        Book book = new Book();
        book.append(new Printable() {
            public int print(Graphics g, PageFormat pageFormat, int index) throws PrinterException {
                drawPage((Graphics2D) g, pageable, index);
                return PAGE_EXISTS;
            }
        }, format, pageable.getNumberOfPages());
        job.setPageable(book);
        job.print(attributes);
    }

    private void startPrinting(Pageable pageable)
    {
        _pageable = pageable;
        _listeners.firePropertyChange(PRINTING_START, null, Boolean.TRUE);
    }

    /** Draws page index of the pageable, with header and footer, on an image. */
    private BufferedImage renderPage(Pageable pageable, int index, double resolution) throws PrinterException
    {
        BufferedImage image = new BufferedImage((int) Math.ceil(getPageWidth() * resolution),
                (int) Math.ceil(getPageHeight() * resolution), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.white);
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.scale(resolution, resolution);
        drawPage(g, pageable, index);
        g.dispose();
        return image;
    }

    /** Draws a page in page coordinates: points from the top left corner of the page. */
    private void drawPage(Graphics2D g, Pageable pageable, int index) throws PrinterException
    {
        _listeners.firePropertyChange(PAGE_START, null, Integer.valueOf(index + 1));
        double left = _leftMargin * POINTS_PER_INCH;
        double top = _topMargin * POINTS_PER_INCH;
        double width = getBodyWidth();
        double footerTop = getPageHeight() - _bottomMargin * POINTS_PER_INCH - bandHeight(_footerStyle);
        g.setColor(Color.black);
        g.setFont(BAND_FONT);
        if (_headerStyle != 0) {
            drawBand(g, _header, index, left, top, width);
            if (_headerStyle == 2) {
                g.draw(new Line2D.Double(left, top + BAND_HEIGHT - 3, left + width, top + BAND_HEIGHT - 3));
            }
        }
        if (_footerStyle != 0) {
            drawBand(g, _footer, index, left, footerTop + 3, width);
            if (_footerStyle == 2) {
                g.draw(new Line2D.Double(left, footerTop + 2, left + width, footerTop + 2));
            }
        }
        Graphics2D body = (Graphics2D) g.create();
        body.translate(left, top + bandHeight(_headerStyle));
        body.clip(new Rectangle2D.Double(0, 0, width, getBodyHeight()));
        pageable.getPrintable(index).print(body, pageable.getPageFormat(index), index);
        body.dispose();
    }

    /** Draws the left, center and right texts in a band whose top is at y. */
    private void drawBand(Graphics2D g, String[] texts, int index, double x, double y, double width)
    {
        FontMetrics metrics = g.getFontMetrics();
        float baseline = (float) (y + metrics.getAscent());
        for (int i = 0; i < 3; i++) {
            String text = expand(texts[i], index);
            double textWidth = metrics.stringWidth(text);
            double textX = i == 0 ? x : i == 1 ? x + (width - textWidth) / 2 : x + width - textWidth;
            g.drawString(text, (float) textX, baseline);
        }
    }

    /** Replaces "###" by the page number and each "|||pattern|||" by the date in that pattern. */
    private String expand(String text, int index)
    {
        if (text == null) {
            return "";
        }
        text = text.replace("###", String.valueOf(_startingPageNumber + index));
        Date now = new Date();
        Matcher matcher = DATE_MACRO.matcher(text);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String date = new SimpleDateFormat(matcher.group(1)).format(now);
            matcher.appendReplacement(result, Matcher.quoteReplacement(date));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    /** A dialog for the paper, the orientation and the margins. */
    public void showPageSetupDialog()
    {
        pageSetup(null, "Page Setup");
    }

    /** Shows the page settings under the message and takes them over on OK. */
    private boolean pageSetup(String message, String title)
    {
        JComboBox paper = new JComboBox(PAPERS);
        Object media = _attributes.get(Media.class);
        for (int i = 0; i < PAPERS.length; i++) {
            if (media instanceof MediaSizeName && ((MediaSizeName) media).getValue() == PAPERS[i].getValue()) {
                paper.setSelectedIndex(i);
            }
        }
        // The indexes are PageFormat's orientation values.
        JComboBox orientation = new JComboBox(new String[] {"Landscape", "Portrait", "Reverse landscape"});
        orientation.setSelectedIndex(_orientation);
        JSpinner[] margins = {
            marginSpinner(_topMargin), marginSpinner(_bottomMargin), marginSpinner(_leftMargin), marginSpinner(_rightMargin)
        };
        String[] labels = {"Paper", "Orientation", "Top margin (in)", "Bottom margin (in)", "Left margin (in)", "Right margin (in)"};
        Object[] fields = {paper, orientation, margins[0], margins[1], margins[2], margins[3]};
        JPanel panel = new JPanel(new GridLayout(0, 2, 6, 6));
        for (int i = 0; i < labels.length; i++) {
            panel.add(new JLabel(labels[i]));
            panel.add((Component) fields[i]);
        }
        Object content = message == null ? (Object) panel : new Object[] {message, panel};
        if (JOptionPane.showConfirmDialog(null, content, title, JOptionPane.OK_CANCEL_OPTION,
                JOptionPane.PLAIN_MESSAGE) != JOptionPane.OK_OPTION) {
            return false;
        }
        MediaSizeName chosen = (MediaSizeName) paper.getSelectedItem();
        setPaper(chosen);
        _attributes.add(chosen);
        setOrientation(orientation.getSelectedIndex());
        setTopMargin(((Number) margins[0].getValue()).doubleValue());
        setBottomMargin(((Number) margins[1].getValue()).doubleValue());
        setLeftMargin(((Number) margins[2].getValue()).doubleValue());
        setRightMargin(((Number) margins[3].getValue()).doubleValue());
        return true;
    }

    private static JSpinner marginSpinner(double inches)
    {
        return new JSpinner(new SpinnerNumberModel(inches, 0, 5, 0.1));
    }

    /** A window that shows the pages as they would be printed, with Print and Close buttons. */
    public void showPrintPreviewDialog(JFrame owner, final Pageable pageable)
    {
        final JDialog dialog = new JDialog(owner, "Print Preview", true);
        final JPanel pages = new JPanel();
        pages.setLayout(new BoxLayout(pages, BoxLayout.Y_AXIS));
        pages.setBackground(Color.gray);
        final Runnable showPages = new Runnable() {
            public void run() {
                pages.removeAll();
                startPrinting(pageable);
                int count = pageable.getNumberOfPages();
                for (int i = 0; i < count; i++) {
                    try {
                        JLabel page = new JLabel("Page " + (i + 1) + " of " + count,
                                new ImageIcon(renderPage(pageable, i, 1)), SwingConstants.CENTER);
                        page.setHorizontalTextPosition(SwingConstants.CENTER);
                        page.setVerticalTextPosition(SwingConstants.BOTTOM);
                        page.setForeground(Color.white);
                        page.setAlignmentX(0.5f);
                        page.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
                        pages.add(page);
                    } catch (PrinterException e) {
                        throw new IllegalStateException(e.getMessage(), e);
                    }
                }
                pages.revalidate();
                pages.repaint();
            }
        };
        showPages.run();
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        JButton print = new JButton("Print...");
        print.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
                print(pageable);
            }
        });
        buttons.add(print);
        if (_previewPageSetupButton) {
            JButton setup = new JButton("Page Setup...");
            setup.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    showPageSetupDialog();
                    showPages.run();
                }
            });
            buttons.add(setup);
        }
        JButton close = new JButton("Close");
        close.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttons.add(close);
        JScrollPane scroll = new JScrollPane(pages);
        scroll.getVerticalScrollBar().setUnitIncrement(24);
        dialog.getContentPane().add(scroll, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(720, 820);
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }
}
