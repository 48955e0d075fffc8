/*
 * Drives XPagesDialog both through its own main method and through dialogs built here. Buttons are
 * found by text in the component tree and clicked on the event thread. A test page records its
 * hook calls and switches its validity, which shows the order of the hooks for Apply, OK and
 * Cancel. The resource ids in these tests have an empty first argument, and the tests expect their
 * key to appear as the label or button text, for instance "ok".
 */
package com.belvidex.swingx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.belvidex.openapi.swingx.ResourceId;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class XPagesDialogTest {

    /** The program's own demo: its dialog shows both pages, and OK closes it. */
    @Test
    public void mainShowsBothPagesAndOkCloses() throws Exception {
        // main runs on its own thread, since its dialog blocks until it is closed.
        Thread main = new Thread(() -> XPagesDialog.main(new String[0]));
        main.start();
        JDialog dialog = null;
        // Polls for up to 10 seconds for the demo's dialog to show.
        for (int i = 0; i < 100 && dialog == null; i++) {
            Thread.sleep(100);
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    dialog = (JDialog) window;
                }
            }
        }
        assertNotNull("no dialog shown", dialog);
        List<String> texts = texts(dialog);
        assertTrue(texts.toString(), texts.containsAll(List.of("honoulu", "hawai", "ok", "apply", "cancel")));
        click(dialog, "ok");
        // The thread must end within 5 seconds of the OK click, which shows that OK closed the
        // dialog and main returned.
        main.join(5000);
        assertFalse("modal dialog still open", main.isAlive());
        // Disposes the frames that the demo and earlier dialogs left behind.
        for (Frame frame : Frame.getFrames()) {
            frame.dispose();
        }
    }

    /** Apply stops at an invalid page with its message; OK then takes over every page; Cancel drops. */
    @Test
    public void okApplyAndCancelRunThePageHooks() throws Exception {
        StringBuilder calls = new StringBuilder();
        // A one-element array, so that the test can make the page valid between two clicks.
        boolean[] valid = {false};
        XPage page = new XPage(new ResourceId("", "page"), new JPanel()) {
            public boolean fromUiValid() {
                return valid[0];
            }
            public String getErrorMessage() {
                return "wrong value";
            }
            public void fromUi() {
                calls.append("fromUi ");
            }
            public void fromUiCancel() {
                calls.append("cancel ");
            }
            public void disposeComponent() {
                calls.append("dispose ");
            }
        };
        XPagesDialog pages = open(page);
        JDialog dialog = (JDialog) SwingUtilities.getWindowAncestor(page.getComponent());
        // The page is invalid, so Apply must show the page's error message and call none of the
        // hooks.
        click(dialog, "apply");
        assertTrue(texts(dialog).contains("wrong value"));
        assertEquals("", calls.toString());
        valid[0] = true;
        click(dialog, "ok");
        // OK takes over the values through fromUi, then disposes the page and closes the dialog.
        assertEquals("fromUi dispose ", calls.toString());
        assertFalse(dialog.isDisplayable());

        calls.setLength(0);
        // The same page object is reused after being disposed, and it goes into a new dialog.
        pages = open(page);
        dialog = (JDialog) SwingUtilities.getWindowAncestor(page.getComponent());
        click(dialog, "cancel");
        // Cancel calls fromUiCancel instead of fromUi, then disposes the page.
        assertEquals("cancel dispose ", calls.toString());
        assertFalse(pages.isDialogActive());
    }

    private static XPagesDialog open(XPage page) throws Exception {
        XPagesDialog pages = new XPagesDialog(new ResourceId("", "title"), new ResourceId("", "ok"),
                new ResourceId("", "apply"), new ResourceId("", "cancel"));
        pages.addPage(page, new ResourceId("", "tab"));
        // invokeAndWait returns only after show returns, so the test depends on show not blocking
        // for this dialog.
        SwingUtilities.invokeAndWait(() -> {
            pages.createDialog((Frame) new JFrame(), false);
            pages.show();
        });
        return pages;
    }

    private static void click(Container root, String text) throws Exception {
        // Searches and clicks on the event thread and presses only the first button with exactly
        // this text. If no button matches, the test fails.
        SwingUtilities.invokeAndWait(() -> {
            for (Component c : all(root)) {
                if (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText())) {
                    ((AbstractButton) c).doClick();
                    return;
                }
            }
            throw new AssertionError("no button " + text);
        });
    }

    /**
     * Only label and button texts are collected; text fields and other components are ignored.
     */
    private static List<String> texts(Container root) {
        List<String> texts = new ArrayList<>();
        for (Component c : all(root)) {
            if (c instanceof JLabel) {
                texts.add(((JLabel) c).getText());
            } else if (c instanceof AbstractButton) {
                texts.add(((AbstractButton) c).getText());
            }
        }
        return texts;
    }

    /**
     * Lists every descendant depth-first, each parent before its children.
     */
    private static List<Component> all(Container root) {
        List<Component> result = new ArrayList<>();
        for (Component c : root.getComponents()) {
            result.add(c);
            if (c instanceof Container) {
                result.addAll(all((Container) c));
            }
        }
        return result;
    }
}
