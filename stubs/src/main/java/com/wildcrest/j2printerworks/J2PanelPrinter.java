/*
 * Stand-in for J2PanelPrinter of the J2PrinterWorks printing library (com.wildcrest.j2printerworks),
 * which cannot be had. Only the members that poseidon.printing calls, done with java.awt.print.
 */
package com.wildcrest.j2printerworks;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Pageable;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.SwingConstants;

/**
 * The pages of a component drawn at the printer's scale: as many pages across and down as the
 * scaled component needs, numbered row by row. The page size, margins, header, footer and scale
 * are those of the latest J2Printer made. A component smaller than one page is placed on it by
 * the alignments (SwingConstants LEFT, CENTER, RIGHT and TOP, CENTER, BOTTOM; -1 is unset and
 * centers it).
 */
public class J2PanelPrinter implements Pageable, Printable
{
    private Component _component;
    private int _pageRule;
    private int _horizontalAlignment = -1;
    private int _verticalAlignment = -1;

    public J2PanelPrinter()
    {
    }

    public J2PanelPrinter(Component component)
    {
        _component = component;
    }

    /** Kept only: pages always break where the body of a page ends. */
    public void setPageRule(int pageRule)
    {
        _pageRule = pageRule;
    }

    public void setHorizontalAlignment(int alignment)
    {
        _horizontalAlignment = alignment;
    }

    public void setVerticalAlignment(int alignment)
    {
        _verticalAlignment = alignment;
    }

    /** Width in points that a page gives to the component. */
    public double getBodyWidth()
    {
        return J2Printer.getCurrent().getBodyWidth();
    }

    /** Height in points that the given page gives to the component. */
    public double getBodyHeight(int page)
    {
        return J2Printer.getCurrent().getBodyHeight();
    }

    private double getScaledWidth()
    {
        return _component == null ? 0 : _component.getWidth() * J2Printer.getCurrent().getScale();
    }

    private double getScaledHeight()
    {
        return _component == null ? 0 : _component.getHeight() * J2Printer.getCurrent().getScale();
    }

    private int getColumns()
    {
        return Math.max(1, (int) Math.ceil(getScaledWidth() / getBodyWidth()));
    }

    private int getRows()
    {
        return Math.max(1, (int) Math.ceil(getScaledHeight() / getBodyHeight(1)));
    }

    public int getNumberOfPages()
    {
        return getColumns() * getRows();
    }

    public PageFormat getPageFormat(int pageIndex)
    {
        return new PageFormat();
    }

    public Printable getPrintable(int pageIndex)
    {
        return this;
    }

    /**
     * Draws the part of the component that falls on the page, with the origin at the top left of
     * the page's body.
     */
    public int print(Graphics graphics, PageFormat pageFormat, int pageIndex) throws PrinterException
    {
        if (_component == null || pageIndex >= getNumberOfPages()) {
            return NO_SUCH_PAGE;
        }
        double scale = J2Printer.getCurrent().getScale();
        int column = pageIndex % getColumns();
        int row = pageIndex / getColumns();
        double x = -column * getBodyWidth() + offset(_horizontalAlignment, SwingConstants.LEFT,
                SwingConstants.RIGHT, getBodyWidth() - getScaledWidth());
        double y = -row * getBodyHeight(1) + offset(_verticalAlignment, SwingConstants.TOP,
                SwingConstants.BOTTOM, getBodyHeight(1) - getScaledHeight());
        Graphics2D g = (Graphics2D) graphics.create();
        g.translate(x, y);
        g.scale(scale, scale);
        _component.printAll(g);
        g.dispose();
        return PAGE_EXISTS;
    }

    /** Where a component that is smaller than the body by room starts. */
    private static double offset(int alignment, int start, int end, double room)
    {
        if (room <= 0 || alignment == start) {
            return 0;
        }
        return alignment == end ? room : room / 2;
    }
}
