/*
 * Places components with XTableLayout from constraint strings: column and row, where "+" means
 * after the last cell and "." means the same position as the last cell, then span, alignment and
 * weights. It also expects malformed strings to be rejected with IllegalArgumentException.
 */
package com.belvidex.openapi.swingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.awt.Dimension;
import java.awt.Rectangle;

import javax.swing.JPanel;

import org.junit.Test;

public class XTableConstraintsTest {

    /** "+" and "." place cells after and beside the last one; fill and weight share the width. */
    @Test
    public void layoutPlacesRelativeCells() {
        JPanel panel = new JPanel(new XTableLayout(0, 0));
        JPanel label = box(50, 20);
        JPanel field = box(100, 20);
        JPanel below = box(10, 10);
        JPanel right = box(30, 10);
        panel.add(label, "0 0");
        // Weight 1 on the field makes it take the width the label leaves: 300 - 50 = 250.
        panel.add(field, "+ . 1 1 fill center 1 0");
        // A leading space is accepted. "+" in the row field gives row 1, starting at y = 20.
        panel.add(below, " 0 + 1 1 left top");
        // The cell sits in column 0 and row 2 (y = 20 + 10) and spans both columns, 300 pixels
        // wide. Right alignment gives x = 300 - 30 = 270.
        panel.add(right, ". + 2 1 right bottom 0 0");
        panel.setSize(300, 60);
        panel.doLayout();
        assertEquals(new Rectangle(0, 0, 50, 20), label.getBounds());
        assertEquals(new Rectangle(50, 0, 250, 20), field.getBounds());
        assertEquals(new Rectangle(0, 20, 10, 10), below.getBounds());
        assertEquals(new Rectangle(270, 30, 30, 10), right.getBounds());
    }

    @Test
    public void rejectsMalformedConstraints() {
        // In order these are: a single field, an empty string, an unknown alignment word, a
        // non-numeric column, and one field too many.
        String[] bad = {"0", "", "0 0 1 1 middle", "x 0", "0 0 1 1 fill fill 1 1 9"};
        for (int i = 0; i < bad.length; i++) {
            try {
                new XTableConstraints(bad[i]);
                fail(bad[i]);
            } catch (IllegalArgumentException expected) {
                // expected
            }
        }
    }

    private static JPanel box(int width, int height) {
        JPanel box = new JPanel();
        box.setPreferredSize(new Dimension(width, height));
        // The minimum size is set as well as the preferred one, so the layout has no smaller size
        // to shrink to.
        box.setMinimumSize(new Dimension(width, height));
        return box;
    }
}
