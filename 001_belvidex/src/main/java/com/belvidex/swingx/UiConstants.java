package com.belvidex.swingx;

import javax.swing.BorderFactory;
import javax.swing.border.Border;

/**
 * Shared look constants.
 */
public class UiConstants {

    /** The empty margin around a dialog's or page's content. */
    public static final Border PANEL_OUTER_BORDER = BorderFactory.createEmptyBorder(10, 10, 10, 10);

    private UiConstants() {
    }
}
