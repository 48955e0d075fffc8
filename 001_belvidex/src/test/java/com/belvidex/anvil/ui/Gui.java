package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagApplicationEdition;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationName;
import com.belvidex.anvil.kernel.keymodel.TagModuleName;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.ProductVersion;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Helpers of the licence manager tests: keys of Poseidon 8 (built behind the check, see
 * TestKeys), windows and components found on the screen, clicks on the event dispatch thread and
 * a browser script that records the URLs it is given.
 */
final class Gui {

    static final long CE_PE = ProductEditionImpl.CE.getBitMask() | ProductEditionImpl.PE.getBitMask();

    static final ProductImpl CE = product(ProductEditionImpl.CE);

    private Gui() {
    }

    static ProductImpl product(ProductEditionImpl edition) {
        TestKeys.init();
        return new ProductImpl("Poseidon", edition, ProductVersion.createProductVersion(8, 0, 0, ""));
    }

    /** A key of Poseidon 8 (or of the module) with the flags (1: registerable) and extra tags. */
    static LicenseKey key(KeyType type, int flags, long dbId, String module, LicenseTag... extraTags)
            throws Exception {
        List<LicenseTag> tags = new ArrayList<>(Arrays.asList(new TagApplicationName("Poseidon"),
                new TagModuleName(module), new TagApplicationEdition(CE_PE), new TagApplicationMajorVersion(8)));
        tags.addAll(Arrays.asList(extraTags));
        return TestKeys.key(type, flags, dbId, 0, "key" + dbId, tags.toArray(new LicenseTag[0]));
    }

    static void show(final java.awt.Dialog dialog) {
        SwingUtilities.invokeLater(dialog::show);
    }

    static void click(final AbstractButton button) {
        SwingUtilities.invokeLater(button::doClick);
    }

    static <T> T edt(Callable<T> callable) throws Exception {
        FutureTask<T> task = new FutureTask<>(callable);
        SwingUtilities.invokeAndWait(task);
        return task.get();
    }

    static void waitUntil(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 150; i++) {
            if (edt(condition)) {
                return;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("timed out");
    }

    /** Waits for a showing window of the type. */
    static <T extends Window> T window(final Class<T> type) throws Exception {
        final List<T> found = new ArrayList<>();
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (type.isInstance(window) && window.isShowing()) {
                    found.add(type.cast(window));
                    return true;
                }
            }
            return false;
        });
        return found.get(0);
    }

    /** Waits for a message dialog, closes it and returns its message. */
    static String closeMessage() throws Exception {
        final List<JDialog> found = new ArrayList<>();
        waitUntil(() -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()
                        && find((JDialog) window, JOptionPane.class, null) != null) {
                    found.add((JDialog) window);
                    return true;
                }
            }
            return false;
        });
        return edt(() -> {
            JOptionPane pane = find(found.get(0), JOptionPane.class, null);
            found.get(0).dispose();
            return String.valueOf(pane.getMessage());
        });
    }

    /** The first component of the type whose name or text is the given one (any if null). */
    static <T extends Component> T find(Container root, Class<T> type, String nameOrText) {
        List<T> all = all(root, type, nameOrText);
        return all.isEmpty() ? null : all.get(0);
    }

    /** The components of the type whose name or text is the given one (all if null), in order. */
    static <T extends Component> List<T> all(Container root, Class<T> type, String nameOrText) {
        List<T> found = new ArrayList<>();
        for (Component component : root.getComponents()) {
            if (type.isInstance(component) && (nameOrText == null || nameOrText.equals(component.getName())
                    || nameOrText.equals(text(component)))) {
                found.add(type.cast(component));
            }
            if (component instanceof Container) {
                found.addAll(all((Container) component, type, nameOrText));
            }
        }
        return found;
    }

    private static String text(Component component) {
        return component instanceof AbstractButton ? ((AbstractButton) component).getText()
                : component instanceof JLabel ? ((JLabel) component).getText() : null;
    }

    /** Points the setting services/browser at a script that appends its URL to the returned file. */
    static File browser() throws Exception {
        File folder = Files.createTempDirectory("browser").toFile();
        File urls = new File(folder, "urls.txt");
        File script = new File(folder, "browser.sh");
        Files.write(script.toPath(), ("#!/bin/sh\necho \"$1\" >> " + urls + "\n").getBytes());
        script.setExecutable(true);
        Services.getInstance().getConfiguration().putString("services/browser", script.getPath());
        return urls;
    }

    /** The URLs the browser script got so far, after waiting for the first. */
    static List<String> opened(File urls) throws Exception {
        for (int i = 0; i < 100 && !urls.exists(); i++) {
            Thread.sleep(100);
        }
        Thread.sleep(300);
        return Files.readAllLines(urls.toPath());
    }

    static void disposeAll() throws Exception {
        edt(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
            return null;
        });
    }
}
