/*
 * Drives the licence manager dialog and its key tab through Swing, using a PoseidonKeyManager
 * built fresh for each test on temporary config and install folders and set as the shared
 * instance. The tests open dialogs on the event dispatch thread, or run the start-up gate on a
 * thread of its own, then poll for windows and find components by name or text with the Gui
 * helpers. Setup must register the resource bundles and call TestKeys.init before any key or
 * dialog is built. Teardown disposes every window and clears the shared instance, so no dialog or
 * key state reaches the next test.
 */
package com.belvidex.anvil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.DefaultIconProvider;
import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.PoseidonKeyManager;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagRentLicense;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.anvil.kernel.keymodel.TagUnsubscribeLink;
import com.belvidex.openapi.swingx.XTabbedPane;
import com.belvidex.poseidon.util.ProductVersion;

import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.KeyEvent;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The licence manager program: the dialog, its status line and start button, and the key
 * manager tab over a key manager that the tests hand keys to (built behind the check).
 */
public class LicenseManagerTest {

    /**
     * Each test gets new config and install folders, so keys written to the ring file by one test
     * never show up in another.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Kept so the removal test can read the ring file that the key manager writes into this
     * folder.
     */
    private File _config;

    /**
     * The start-up gate test adds keys here and expects PoseidonLicenseChecker.create() to see
     * them, which depends on the setInstance_TEST_ONLY call in setUp.
     */
    private PoseidonKeyManager _keyManager;

    @Before
    public void setUp() throws Exception {
        TestKeys.init();
        // Both bundles are registered before any dialog is built, because the tests compare dialog
        // texts word for word.
        RegistrationResourceBundle.add();
        LicenseResourceBundle.add();
        _config = folder.newFolder("config");
        // Built for the CE product, which may start without a key; the status line and Close
        // assertions for the default case rely on this.
        _keyManager = new PoseidonKeyManager(_config.getPath(), folder.newFolder("install").getPath(), Gui.CE);
        PoseidonKeyManager.setInstance_TEST_ONLY(_keyManager);
    }

    @After
    public void tearDown() throws Exception {
        // Runs on the event dispatch thread before the instance is cleared, so a later Gui.window
        // call never finds a dialog left showing by this test.
        Gui.disposeAll();
        PoseidonKeyManager.setInstance_TEST_ONLY(null);
    }

    /** Shows the key manager as PoseidonLicenseChecker does and returns its tab. */
    static KeyManagerTab open(PoseidonKeyManager keyManager) throws Exception {
        // The checker works on the given manager rather than the shared instance, so callers
        // decide which keys the tab shows.
        final PoseidonLicenseChecker checker = new PoseidonLicenseChecker(keyManager, Gui.CE);
        // invokeLater rather than Gui.edt, so this thread does not wait for showKeymanager to
        // return and can go on polling for the window.
        SwingUtilities.invokeLater(() -> checker.showKeymanager(null));
        // Gui.window polls up to 150 times at 100 ms, about 15 s, for a showing
        // LicenseManagerDialog, and the first KeyManagerTab inside it is returned.
        return Gui.find(Gui.window(LicenseManagerDialog.class), KeyManagerTab.class, null);
    }

    private static void escape(LicenseManagerDialog dialog) throws Exception {
        Gui.edt(() -> {
            // Runs the action bound to Escape in the root pane, which has the same effect as the
            // key press without sending real key events.
            dialog.getRootPane().getActionForKeyStroke(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))
                    .actionPerformed(null);
            return null;
        });
    }

    @Test
    public void mainOpensTheLicenceManagerWithItsKeyTab() throws Exception {
        // main runs on a thread of its own, so the test thread stays free to find the dialog and
        // click it.
        new Thread(() -> {
            try {
                PoseidonLicenseChecker.main(new String[0]);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }).start();
        LicenseManagerDialog dialog = Gui.window(LicenseManagerDialog.class);
        XTabbedPane tabs = Gui.find(dialog, XTabbedPane.class, null);
        assertEquals("License Keys", tabs.getTitleAt(0));
        assertEquals('K', tabs.getMnemonicAt(0));
        // With the CE product and no key, the status line reports restricted output instead of
        // asking for a key.
        assertEquals("No license available for Poseidon (output is restricted)",
                Gui.find(dialog, JLabel.class, "StatusLine").getText());
        // the CE edition may start without a key
        Gui.click(Gui.find(dialog, AbstractButton.class, "Close"));
        // The click is only posted to the event queue, so the test waits for the dialog to hide
        // rather than asserting at once.
        Gui.waitUntil(() -> !dialog.isShowing());
        // Closing through Close counts as not canceled, unlike Escape in the next test.
        assertFalse(dialog.wasCanceled());
    }

    @Test
    public void startUpGateShowsTheManagerOnlyWithoutAValidKey() throws Exception {
        // With no key the gate shows the manager dialog and blocks until it is closed; get with a
        // 10 s timeout makes a hang fail the test.
        FutureTask<Boolean> gate = new FutureTask<>(() -> PoseidonLicenseChecker.create().checkLicenseKeys());
        new Thread(gate).start();
        Gui.click(Gui.find(Gui.window(LicenseManagerDialog.class), AbstractButton.class, "Close"));
        assertFalse(gate.get(10, TimeUnit.SECONDS));

        // With a valid FINAL key the gate returns true without showing a dialog, which is why no
        // click follows here.
        _keyManager.addKey(Gui.key(KeyType.FINAL, 0, 2, "Poseidon"));
        gate = new FutureTask<>(() -> PoseidonLicenseChecker.create().checkLicenseKeys());
        new Thread(gate).start();
        assertTrue(gate.get(10, TimeUnit.SECONDS));
    }

    @Test
    public void statusLineAndStartButtonFollowTheKeysOfAnEditionThatNeedsOne() throws Exception {
        ProductImpl pe = Gui.product(ProductEditionImpl.PE);
        PoseidonLicenseChecker checker = new PoseidonLicenseChecker(_keyManager, pe);
        // An evaluation key that has already expired but still counts 5 startups; the PE edition
        // needs a key, so this alone does not make a licence.
        _keyManager.addKey(Gui.key(KeyType.EVALUATION, 0, 3, "Poseidon", TestKeys.expires(-3), new TagStartupsLeft(5)));
        LicenseManagerDialog dialog = Gui.edt(() -> new LicenseManagerDialog(null, false, checker, true, _keyManager, pe));
        Gui.show(dialog);
        Gui.window(LicenseManagerDialog.class);
        JLabel status = Gui.find(dialog, JLabel.class, "StatusLine");
        AbstractButton close = Gui.find(dialog, AbstractButton.class, "Close");
        assertEquals("No license available for Poseidon, startups left: 5", status.getText());
        // Close stays disabled while the PE edition has no valid key.
        assertFalse(close.isEnabled());
        escape(dialog);
        // Escape marks the dialog as canceled, the result the caller sees when the user gives up.
        assertTrue(dialog.wasCanceled());

        LicenseManagerDialog second = Gui.edt(() -> new LicenseManagerDialog(null, false, checker, true, _keyManager, pe));
        // The key is added after the second dialog is built and on the event dispatch thread, so
        // the assertions below show that the dialog follows changes in the key manager.
        Gui.edt(() -> _keyManager.addKey(Gui.key(KeyType.FINAL, 0, 4, "Poseidon")));
        assertEquals("License available for Poseidon", Gui.find(second, JLabel.class, "StatusLine").getText());
        assertTrue(Gui.find(second, AbstractButton.class, "Close").isEnabled());
        escape(second);
        // Once a valid key is present, Escape no longer counts as a cancel.
        assertFalse(second.wasCanceled());
    }

    @Test
    public void keyTableShowsTheKeysWithTheirValidity() throws Exception {
        // Three keys: a FINAL key, a registerable serial number (flag 1) and an expired evaluation
        // key of the module Plugin.
        _keyManager.addKey(Gui.key(KeyType.FINAL, 0, 4, "Poseidon"));
        _keyManager.addKey(Gui.key(KeyType.SERIAL_NUMBER, 1, 5, "Poseidon"));
        _keyManager.addKey(Gui.key(KeyType.EVALUATION, 0, 6, "Plugin", TestKeys.expires(-3)));
        JTable table = open(_keyManager).getLicenseKeyTable();

        assertEquals(3, table.getRowCount());
        // Column 7 holds the LicenseKey itself, and its renderer turns it into the validity text
        // read below.
        assertEquals(LicenseKey.class, table.getColumnClass(7));
        for (int row = 0; row < 3; row++) {
            final int r = row;
            // prepareRenderer runs on the event dispatch thread and is expected to give a JLabel.
            String validity = Gui.edt(() -> ((JLabel) table.prepareRenderer(table.getCellRenderer(r, 7), r, 7)).getText());
            KeyType type = ((LicenseKey) table.getValueAt(row, 7)).getType();
            // Expected text is chosen by the key type read from the same row, so the check holds
            // whatever order the table sorts the rows in.
            assertEquals(type == KeyType.FINAL ? "Valid" : type == KeyType.SERIAL_NUMBER ? "Valid, please register"
                    : "Expired", validity);
            // Column 1 shows the module name, which is Plugin only for the evaluation key.
            assertEquals(type == KeyType.EVALUATION ? "Plugin" : "Poseidon", table.getValueAt(row, 1));
        }
    }

    @Test
    public void pastedBadKeysAreRefusedWithAMessage() throws Exception {
        KeyManagerTab tab = open(_keyManager);
        Gui.edt(() -> {
            // The clipboard is set on the event dispatch thread, before the Paste button reads it.
            Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("ABCD1234"), null);
            return null;
        });
        Gui.click(Gui.find(tab, AbstractButton.class, "Paste"));
        // The Paste click is asynchronous, so the test waits for the field to show the clipboard
        // text.
        Gui.waitUntil(() -> tab.getAddKeyField().getText().equals("ABCD1234"));
        Gui.click(tab.getAddKeyButton());
        // Eight characters are refused as incomplete; Gui.closeMessage waits for the message
        // dialog, disposes it and returns its text.
        assertEquals("Please paste a complete license key or serial number first.", Gui.closeMessage());

        // 120 characters get past the completeness check, so the second message comes from the key
        // failing to decode.
        char[] key = new char[120];
        Arrays.fill(key, 'Q');
        Gui.edt(() -> {
            tab.getAddKeyField().setText(new String(key));
            return null;
        });
        Gui.click(tab.getAddKeyButton());
        assertEquals("This is not a valid license key. Please check that it was pasted completely.", Gui.closeMessage());
        // Neither refused text reached the key manager.
        assertEquals(0, _keyManager.size());
    }

    @Test
    public void addedKeysMustFitEditionVersionAndType() throws Exception {
        KeyType[] types = {KeyType.SERIAL_NUMBER, KeyType.FINAL, KeyType.EVALUATION};
        Arrays.sort(types);
        ProductVersion version = ProductVersion.createProductVersion(8, 0, 0, "");
        LicenseKey finalKey = Gui.key(KeyType.FINAL, 0, 7, "Poseidon");
        // A FINAL key whose edition mask holds CE and PE and whose major version is 8 is accepted
        // for CE 8.
        assertTrue(KeyManagerTab.proveLicenseKey(null, finalKey, types, ProductEditionImpl.CE, version, false));
        // EE is not in the key's edition mask, so the same key is refused.
        assertFalse(KeyManagerTab.proveLicenseKey(null, finalKey, types, ProductEditionImpl.EE, version, false));
        LicenseKey oldKey = TestKeys.poseidonKey(KeyType.FINAL, 8, Gui.CE_PE, 7, new LicenseTag[0]);
        // A key built by TestKeys.poseidonKey without the tags that Gui.key adds is refused,
        // although its edition mask holds CE.
        assertFalse(KeyManagerTab.proveLicenseKey(null, oldKey, types, ProductEditionImpl.CE, version, false));
        LicenseKey registration = Gui.key(KeyType.REGISTRATION, 0, 9, "Poseidon");
        // REGISTRATION is not one of the accepted types.
        assertFalse(KeyManagerTab.proveLicenseKey(null, registration, types, ProductEditionImpl.CE, version, false));
        // A null key is refused with false rather than an exception.
        assertFalse(KeyManagerTab.proveLicenseKey(null, null, types, ProductEditionImpl.CE, version, false));
    }

    @Test
    public void removeTakesTheKeyOutOfTheManagerAndItsRing() throws Exception {
        _keyManager.addKey(Gui.key(KeyType.SERIAL_NUMBER, 1, 11, "Poseidon"));
        _keyManager.addKey(Gui.key(KeyType.FINAL, 0, 12, "Poseidon"));
        KeyManagerTab tab = open(_keyManager);
        AbstractButton remove = Gui.find(tab, AbstractButton.class, "removeKeyButton");
        // The first row is selected when the tab opens, so Remove acts on it at once.
        assertEquals(0, tab.getLicenseKeyTable().getSelectedRow());

        Gui.click(remove);
        // The click runs later on the event queue, so the test waits for the key count to drop.
        Gui.waitUntil(() -> _keyManager.size() == 1);
        // Row 0 held key 12 here; the ring file in the config folder must keep only the serial key
        // afterwards.
        String ring = new String(Files.readAllBytes(new File(_config, KeyManagerImpl.getSingleUserLicenseFileName()).toPath()));
        assertFalse(ring.contains("key12"));
        assertTrue(ring.contains("key11"));
        // the row that is left is selected again, so it can be removed or registered at once
        Gui.waitUntil(() -> tab.getLicenseKeyTable().getSelectedRow() == 0 && remove.isEnabled());
    }

    @Test
    public void unsubscribeAndBuyOpenTheBrowser() throws Exception {
        File urls = Gui.browser();
        String link = "http://www.toolmaker.example/unsubscribe?key=21";
        // A rent licence key with an unsubscribe link, which relabels the register button as
        // Renew.
        _keyManager.addKey(Gui.key(KeyType.FINAL, 0, 21, "Poseidon", new TagRentLicense(true), new TagUnsubscribeLink(link)));
        KeyManagerTab tab = open(_keyManager);
        assertEquals("Renew...", Gui.find(tab, AbstractButton.class, "registerKeyButton").getText());

        Gui.click(Gui.find(tab, AbstractButton.class, "unsubscribeKeyButton"));
        Gui.click(Gui.find(tab, AbstractButton.class, "Buy..."));
        // Gui.opened returns 300 ms after the file first exists, so this pause lets the second
        // launch write its line as well.
        Thread.sleep(500);
        List<String> opened = Gui.opened(urls);
        assertEquals(2, opened.size());
        // containsAll ignores order, as the two launches may finish in either order.
        assertTrue(opened.containsAll(Arrays.asList(link, "http://www.toolmaker.example?redirect=order")));
    }

    @Test
    public void jarCheckPrintsItsVerdict() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer with autoflush on, so everything main prints is in it when the
        // assertion reads it.
        System.setOut(new PrintStream(printed, true));
        try {
            DefaultIconProvider.main(new String[0]);
        } finally {
            // Restored in finally so a failing main still leaves System.out working for later
            // tests.
            System.setOut(out);
        }
        // the classes are not in a signed jar here
        assertTrue(printed.toString().contains("Accepted: false"));
    }
}
