/*
 * Stand-in for PrintingEventHandler of the J2PrinterWorks printing library
 * (com.wildcrest.j2printerworks), which cannot be had. Only what poseidon.printing uses.
 */
package com.wildcrest.j2printerworks;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Listens to a J2Printer and hands its events on to the hooks below, which do nothing unless
 * overridden.
 */
public class PrintingEventHandler implements PropertyChangeListener
{
    public void propertyChange(PropertyChangeEvent evt)
    {
        String name = evt.getPropertyName();
        if (J2Printer.PRINTING_START.equals(name)) {
            printingStart();
        } else if (J2Printer.PAGE_START.equals(name)) {
            pageStart(((Integer) evt.getNewValue()).intValue());
        } else if (J2Printer.PRINT_DIALOG_OK.equals(name)) {
            printDialogOK();
        }
    }

    /** Called once before the pages of a print or preview are drawn. */
    public void printingStart()
    {
    }

    /**
     * Called before each page is drawn, with the page's number in its Pageable, counted from 1.
     */
    public void pageStart(int page)
    {
    }

    /** Called when the user has confirmed the print dialog. */
    public void printDialogOK()
    {
    }
}
