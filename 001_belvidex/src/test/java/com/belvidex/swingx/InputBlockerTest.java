/*
 * Checks that InputBlocker counts nested blockEvents calls and drops mouse input until every block
 * is released.
 */
package com.belvidex.swingx;

import static org.junit.Assert.assertEquals;

import java.awt.EventQueue;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

public class InputBlockerTest {

    /** Input is dropped until every block is released; other events still run. */
    @Test
    public void nestedBlocksDropInputUntilAllAreReleased() throws Exception {
        JPanel panel = new JPanel();
        // A one-element array, so that the anonymous listener can change the count.
        int[] clicks = {0};
        panel.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                clicks[0]++;
            }
        });
        InputBlocker.blockEvents(true);
        InputBlocker.blockEvents(true);
        press(panel);
        // One of the two blocks is still in force, so this press is dropped too.
        InputBlocker.blockEvents(false);
        press(panel);
        assertEquals(0, clicks[0]);
        InputBlocker.blockEvents(false);
        press(panel);
        assertEquals(1, clicks[0]);
    }

    private static void press(JPanel panel) throws Exception {
        Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(new MouseEvent(panel,
                MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0, 1, 1, 1, false));
        // The empty task runs only after the posted press has been dispatched, so the count can be
        // read right afterwards.
        EventQueue.invokeAndWait(() -> { });
    }
}
