/*
 * Stand-in for J2Printer14 of the J2PrinterWorks printing library (com.wildcrest.j2printerworks),
 * which cannot be had. Only what poseidon.printing uses.
 */
package com.wildcrest.j2printerworks;

/**
 * The printer as the program creates it. The key is the library's own licence key, for which
 * the stand-in has no use.
 */
public class J2Printer14 extends J2Printer
{
    public J2Printer14(String licenseKey)
    {
    }
}
