/*
 * Runs the registration wizard that the key manager's Register button opens, and the registration
 * code behind it, against a local RegistrationServer started once per class and reached through
 * the system property named by Anvil.REGISTRATION_SERVER_PROPERTY. The tests fill the wizard pages
 * through their components in container order, press Next or Finish, then read progress labels,
 * message dialogs, the browser script's URL file or log output. Every refused registration leaves
 * the serial key in place. The test on RegistrationTask points the property at other servers for a
 * while and restores the class server in finally, so later tests still reach it.
 */
package com.belvidex.anvil.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.belvidex.anvil.Anvil;
import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.PoseidonKeyManager;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.RegistrationTask;
import com.belvidex.anvil.kernel.TestKeys;
import com.belvidex.anvil.kernel.WizardExchangeObject;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.TagUpdateRequirements;
import com.belvidex.anvil.kernel.utils.AutomaticRegistrationManager;
import com.belvidex.locksmith.client.LicenseCode;
import com.belvidex.locksmith.client.LicenseCodeTest;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.openapi.swingx.DisplayTextArea;
import com.belvidex.poseidon.util.TopLevelDomain;
import com.belvidex.stubs.registration.RegistrationServer;

import java.io.File;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.apache.log4j.SimpleLayout;
import org.apache.log4j.WriterAppender;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Registration: the wizard that the key manager's Register button opens, online registration
 * against the stand-in registration server (which refuses every registration), web registration,
 * the update-proof page and automatic registration.
 */
public class RegistrationTest {

    /**
     * Shared by all tests; it is started before the first test and stopped after the last.
     */
    private static RegistrationServer _server;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private PoseidonKeyManager _keyManager;

    @BeforeClass
    public static void startServer() throws Exception {
        _server = new RegistrationServer(0, false);
        _server.start();
        // Registration code picks up the server's base URL from this property, so it must be set
        // before any wizard is built.
        System.setProperty(Anvil.REGISTRATION_SERVER_PROPERTY, _server.getBaseUrl());
    }

    @AfterClass
    public static void stopServer() {
        _server.stop();
        // Cleared so that code running after this class does not reach a stopped server.
        System.clearProperty(Anvil.REGISTRATION_SERVER_PROPERTY);
    }

    @Before
    public void setUp() throws Exception {
        TestKeys.init();
        RegistrationResourceBundle.add();
        LicenseResourceBundle.add();
        // Unlike LicenseManagerTest, the manager is not set as the shared instance;
        // LicenseManagerTest.open hands it to the checker directly.
        _keyManager = new PoseidonKeyManager(folder.newFolder("config").getPath(), folder.newFolder("install").getPath(),
                Gui.CE);
    }

    @After
    public void tearDown() throws Exception {
        // Closes the wizard, progress and message windows a failing test may leave open.
        Gui.disposeAll();
    }

    private static LicenseKey serial(long dbId, LicenseTag... tags) throws Exception {
        // Flag 1 makes the serial number registerable, so the Register button is enabled for it.
        return Gui.key(KeyType.SERIAL_NUMBER, 1, dbId, "Poseidon", tags);
    }

    /** Fills the user page: Mr. Ada Lovelace of Germany with the email. */
    private static void fill(UserInfoPanel user, String email) throws Exception {
        Gui.edt(() -> {
            // Relies on Gui.all returning combo boxes depth first in container order: the first is
            // set to its second entry, the second to the country of the domain "de".
            List<JComboBox> combos = Gui.all(user, JComboBox.class, null);
            combos.get(0).setSelectedIndex(1);
            combos.get(1).setSelectedItem(TopLevelDomain.getByDomainName("de").getCountry());
            // The same order rule gives first name, last name and email as the first three text
            // fields.
            List<JTextField> fields = Gui.all(user, JTextField.class, null);
            fields.get(0).setText("Ada");
            fields.get(1).setText("Lovelace");
            fields.get(2).setText(email);
            return null;
        });
    }

    private static JTextArea dataArea(RegistrationPanel panel) {
        // The data area is the first plain JTextArea; DisplayTextArea instances hold the page's
        // explanatory text and are skipped.
        for (JTextArea area : Gui.all(panel, JTextArea.class, null)) {
            if (!(area instanceof DisplayTextArea)) {
                return area;
            }
        }
        return null;
    }

    @Test
    public void onlineRegistrationShowsTheStepsAndTheServersRefusal() throws Exception {
        _keyManager.addKey(serial(31));
        KeyManagerTab tab = LicenseManagerTest.open(_keyManager);
        Gui.click(Gui.find(tab, AbstractButton.class, "registerKeyButton"));
        RegistrationDialog wizard = Gui.window(RegistrationDialog.class);
        AbstractButton next = Gui.find(wizard, AbstractButton.class, "registrationDialogNextButton");
        fill(Gui.find(wizard, UserInfoPanel.class, null), "ada@example.org");
        Gui.click(next);
        RegistrationPanel registration = Gui.find(wizard, RegistrationPanel.class, null);
        // The Next button is relabeled Finish on the last page, so waiting for both means the
        // wizard has moved on.
        Gui.waitUntil(() -> registration.isShowing() && next.getText().equals("Finish"));
        assertFalse(dataArea(registration).getText().isEmpty());

        Gui.click(next);
        OnlineRegistrationProgressDialog progress = Gui.window(OnlineRegistrationProgressDialog.class);
        // The server refuses the registration, so the progress dialog ends with a failed result
        // and the server's message in its pane.
        Gui.waitUntil(() -> Gui.find(progress, JLabel.class, "resultMsg").getText().contains("Registration failed"));
        assertTrue(Gui.find(progress, JLabel.class, "contactGwMsg").isEnabled());
        assertTrue(Gui.find(progress, JLabel.class, "contactRegMsg").isEnabled());
        assertTrue(Gui.find(progress, JEditorPane.class, "msgPane").getText().contains("Registration refused"));

        Gui.click(Gui.find(progress, AbstractButton.class, "Close"));
        Gui.waitUntil(() -> !wizard.isShowing() && !progress.isShowing());
        // The refused registration leaves the serial number as the only key.
        assertEquals(1, _keyManager.size());
        assertEquals(KeyType.SERIAL_NUMBER, _keyManager.getKey(0).getType());
        // The email entered in the wizard is saved as the application user even though the server
        // refused.
        assertEquals("ada@example.org", LicenseKeys.getApplicationUser().getEmail());
    }

    @Test
    public void userPageRefusesAnEmptyOrMalformedEmail() throws Exception {
        // The page is built on the event dispatch thread but never shown; doNext is called on it
        // directly.
        UserInfoPanel user = Gui.edt(UserInfoPanel::new);
        String[][] cases = {{"", "Please enter your email address."}, {"ada@", "Please enter a valid email address."}};
        for (String[] refused : cases) {
            fill(user, refused[0]);
            FutureTask<WizardExchangeObject> next = new FutureTask<>(user::doNext);
            // Posted with invokeLater because doNext shows a message dialog; the test thread
            // closes that dialog and only then reads the result.
            SwingUtilities.invokeLater(next);
            assertEquals(refused[1], Gui.closeMessage());
            // A refused page returns null from doNext, which keeps the wizard on it.
            assertNull(next.get(10, TimeUnit.SECONDS));
        }
        fill(user, "ada@example.org");
        // With a valid email the page returns an exchange object, so the wizard may move on.
        assertNotNull(Gui.edt(user::doNext));
    }

    @Test
    public void webRegistrationOpensThePortalWithTheData() throws Exception {
        File urls = Gui.browser();
        LicenseKey key = serial(32);
        RegistrationPanel panel = Gui.edt(() -> new RegistrationPanel(new JDialog(), key, Gui.CE));
        Gui.edt(() -> {
            panel.doInit(new WizardExchangeObject(true, true));
            // Selecting the web radio button before doNext makes the panel open the portal instead
            // of contacting the server.
            Gui.find(panel, JRadioButton.class, "registrationDialogWebRadioButton").doClick();
            return panel.doNext();
        });
        String data = dataArea(panel).getText();
        assertFalse(data.isEmpty());
        // The list equals a single URL, so exactly one launch happened, carrying the data area
        // text URL-encoded as UTF-8.
        assertEquals(Arrays.asList("http://www.registration-portal.example/registration/register.php?registrationData="
                + URLEncoder.encode(data, "UTF-8")), Gui.opened(urls));
    }

    @Test
    public void updateProofPageFindsAProofKeyInAChosenFolder() throws Exception {
        File proof = folder.newFolder("proof");
        File empty = folder.newFolder("empty");
        String interim = LicenseCodeTest.temporary("InterimKey", "Interim", "PoseidonPE", 0, 0, "PE", "7");
        // The proof folder gets a final PE key derived from an interim key; the other folder stays
        // empty.
        LicenseCode.newLicenseKey(LicenseCodeTest.finalKey(interim)).save(new File(proof, "FinalPoseidonPE.key"));
        // The update requirement for Poseidon PE makes the wizard start on the update proof page.
        LicenseKey update = serial(33, new TagUpdateRequirements("Poseidon", "PE"));
        RegistrationDialog wizard = Gui.edt(() -> new RegistrationDialog(new JDialog(), update, Gui.CE));
        Gui.show(wizard);
        UpdateKeyPanel page = Gui.find(Gui.window(RegistrationDialog.class), UpdateKeyPanel.class, null);
        AbstractButton next = Gui.find(wizard, AbstractButton.class, "registrationDialogNextButton");
        Gui.edt(() -> {
            // Switches the page to searching a folder, then points its text field at the empty
            // folder.
            Gui.find(page, JRadioButton.class, "updateKeySearchInDirCheckBox").doClick();
            Gui.find(page, JTextField.class, null).setText(empty.getPath());
            return null;
        });
        Gui.click(next);
        assertEquals("No license key that proves the earlier license was found.", Gui.closeMessage());
        // With no proof key found, the wizard stays on the update page.
        assertTrue(page.isShowing());

        Gui.edt(() -> {
            Gui.find(page, JTextField.class, null).setText(proof.getPath());
            return null;
        });
        Gui.click(next);
        // Once a proof key is found, Next moves on to the user page.
        Gui.waitUntil(() -> Gui.find(wizard, UserInfoPanel.class, null).isShowing());
    }

    @Test
    public void registrationTaskReportsEachOutcome() throws Exception {
        List<Integer> events = new ArrayList<>();
        // The listener records each event code, so whole sequences can be compared.
        RegistrationTask.Listener listener = (task, event) -> events.add(event);
        RegistrationTask task;
        // A second server started with the other flag, so this part of the test can check the
        // event sequence that flag produces.
        RegistrationServer off = new RegistrationServer(0, true);
        off.start();
        try {
            System.setProperty(Anvil.REGISTRATION_SERVER_PROPERTY, off.getBaseUrl());
            new RegistrationTask("DATA", listener).run();
            assertEquals(Arrays.asList(1, 4), events);

            // no company server
            System.setProperty(Anvil.REGISTRATION_SERVER_PROPERTY, "http://127.0.0.1:9");
            events.clear();
            task = new RegistrationTask("DATA", listener);
            task.run();
            assertEquals(Arrays.asList(1, 6), events);
            // With no server answering, the result message is the configuration error text for the
            // company contact URL.
            assertEquals(RegistrationTask.getServerConfigurationErrorText(RegistrationTask.COMPANY_CONTACT_URL),
                    task.getResultMessage());
        } finally {
            off.stop();
            // Restores the class server even when an assertion fails, so later tests still reach
            // it.
            System.setProperty(Anvil.REGISTRATION_SERVER_PROPERTY, _server.getBaseUrl());
        }

        events.clear();
        task = new RegistrationTask("DATA", listener);
        // Cancelled before run, the task reports a single event and nothing else.
        task.cancel();
        task.run();
        assertEquals(Arrays.asList(7), events);
    }

    @Test
    public void automaticRegistrationSendsTheKeysOfASavedUser() throws Exception {
        StringWriter log = new StringWriter();
        WriterAppender appender = new WriterAppender(new SimpleLayout(), log);
        // The appender captures this class's log4j output so the test can see whether a
        // registration was attempted.
        Logger.getLogger(AutomaticRegistrationManager.class).addAppender(appender);
        try {
            _keyManager.addKey(serial(34));
            AutomaticRegistrationManager manager = new AutomaticRegistrationManager(_keyManager, Gui.CE);
            LicenseKeys.saveApplicationUser(new Customer("", "", "", "", null, null, "", new PostalAddress("de")));
            manager.startAutomaticRegistration(Collections.EMPTY_LIST);
            // A saved user without name or email leads to no log output at all.
            assertEquals("", log.toString());

            LicenseKeys.saveApplicationUser(new Customer("Mr.", "", "Ada", "Lovelace", null, null, "ada@example.org",
                    new PostalAddress("de")));
            manager.startAutomaticRegistration(Collections.EMPTY_LIST);
            // With a complete user the serial key is sent, and the server's refusal shows up in
            // the log.
            assertTrue(log.toString().contains("Registration refused"));
            // refused: the serial number stays
            assertEquals(1, _keyManager.size());
        } finally {
            // Removed in finally so later logging from this class does not go on into the captured
            // writer.
            Logger.getLogger(AutomaticRegistrationManager.class).removeAppender(appender);
        }
    }
}
