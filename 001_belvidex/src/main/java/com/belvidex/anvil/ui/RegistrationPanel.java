/*
 * Last page of the registration wizard. It shows the registration data and sends it either online
 * or through a web browser. doInit builds the ASCII registration data from the key, the
 * application and a newsletter tag taken from the incoming exchange object. It wraps that data at
 * 60 characters and shows it in a read-only area. The radio buttons choose the path that doNext
 * takes. Online registration runs OnlineRegistrationProgressDialog and keeps its key. Web
 * registration opens a browser with the URL-encoded data. The copy button puts the shown data on
 * the system clipboard.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.RegistrationWizardPanel;
import com.belvidex.anvil.kernel.WizardExchangeObject;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.TagSubscribeNewsletter;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.openapi.swingx.DisplayTextArea;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.openapi.swingx.XTitledBorder;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.swingx.BrowserLauncher;

import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collection;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.TitledBorder;

import org.apache.log4j.Logger;

/**
 * Panel showing the registration data and offering online or web registration.
 *
 */
public class RegistrationPanel extends JPanel implements RegistrationWizardPanel
{
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.anvil.ui.RegistrationPanel");

    /**
     * Used as the component name, which RegistrationDialog also uses as this panel's card name.
     */
    public static String NAME = "Registration Panel";

    private JRadioButton _onlineRegistrationRadioButton;
    private JRadioButton _webRegistrationRadioButton;
    private JTextArea _registrationDataTextArea;
    private AbstractButton _copyButton;
    private AbstractButton _openBrowserButton;
    private JDialog _owner;
    private LicenseKey _keyToRegister;
    private Product _application;
    private JLabel _registrationHeaderLabel;
    private JTextArea _registrationDescriptionTextArea;
    private JPanel _copyButtonPanel;
    private TitledBorder _registrationDataTitledBorder;

    /**
     * Filled only by an online registration. In web mode doNext returns whatever value is already
     * here, which is null unless an earlier online attempt set it.
     */
    private LicenseKey _finalKey;

    public RegistrationPanel(JDialog owner, LicenseKey keyToRegister, Product application)
    {
        super(new XTableLayout(5, 5));
        _owner = owner;
        _keyToRegister = keyToRegister;
        _application = application;
        setName(NAME);

        _registrationHeaderLabel = SwingFactory.makeLabel(RegistrationResourceBundle.registrationDialogHeaderLabel, null);
        String registrationDataWord = Localizer.localize(RegistrationResourceBundle.registrationDialogHeaderLabelRegistrationData);
        // The header text is the localized label followed by a space and the localized word for
        // registration data.
        _registrationHeaderLabel.setText(_registrationHeaderLabel.getText() + " " + registrationDataWord);

        Font font = _registrationHeaderLabel.getFont();
        // Keeps the label's font family, but makes it bold and one point larger.
        Font boldFont = new Font(font.getName(), Font.BOLD, font.getSize() + 1);
        _registrationHeaderLabel.setFont(boldFont);

        _onlineRegistrationRadioButton = SwingFactory.makeRadioButton(RegistrationResourceBundle.registrationDialogOnlineRadioButton);
        // Online is the default choice, which is why the copy button and data area are disabled
        // further down to match.
        _onlineRegistrationRadioButton.setSelected(true);

        _webRegistrationRadioButton = SwingFactory.makeRadioButton(RegistrationResourceBundle.registrationDialogWebRadioButton);

        ButtonGroup registrationButtonGroup = new ButtonGroup();
        registrationButtonGroup.add(_onlineRegistrationRadioButton);
        registrationButtonGroup.add(_webRegistrationRadioButton);
        

        String registrationDescription = Localizer.localize(RegistrationResourceBundle.registrationDialogWebDescription);
        
        _registrationDescriptionTextArea = new DisplayTextArea(registrationDescription);
        _registrationDescriptionTextArea.setFocusable(true);
        // The area is four rows by forty columns and not editable, so its text changes only
        // through setRegistrationData. The fixed-width font keeps the wrapped lines aligned.
        _registrationDataTextArea = new JTextArea(4, 40);
        _registrationDataTextArea.setFont(new Font("Courier New", Font.PLAIN, 11));
        _registrationDataTextArea.setEditable(false);

        _copyButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogCopyButton);
        _openBrowserButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogOpenBrowser);
        
        _copyButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                doCopy();
            }

        });

        _openBrowserButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                // Sends the text currently in the area, the same text that doCopy would copy.
                doOpenBrowser(_registrationDataTextArea.getText(), _owner);
            }

        });

        _copyButtonPanel = new JPanel(new XTableLayout(3, 0));
        _copyButtonPanel.add(_copyButton, ". +");

        // Choosing online disables copying and greys out the data, since the data is then sent
        // without the user handling it.
        _onlineRegistrationRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                if (_onlineRegistrationRadioButton.isSelected())
                {
                    _copyButton.setEnabled(false);
                    _registrationDataTextArea.setEnabled(false);
                }
            }

        });

        _copyButton.setEnabled(false);
        _registrationDataTextArea.setEnabled(false);

        _registrationDataTitledBorder = new XTitledBorder(RegistrationResourceBundle.registrationDialogHeaderLabelRegistrationData);

        // Both the copy button and the data area follow the web button's selected state.
        _webRegistrationRadioButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e)
            {
                boolean selected = _webRegistrationRadioButton.isSelected();
                if (selected)
                {
                    _copyButton.setEnabled(selected);
                    _registrationDataTextArea.setEnabled(selected);
                }
                else
                {
                    _copyButton.setEnabled(selected);
                    _registrationDataTextArea.setEnabled(selected);

                }


            }

        });


        layoutComponents();
    }

    private void setRegistrationData(String registrationAsciiData)
    {
        _registrationDataTextArea.setText(registrationAsciiData);
    }

    private void layoutComponents()
    {
        add(_registrationHeaderLabel, "0 0");

        add(_onlineRegistrationRadioButton, "0 +");
        add(_webRegistrationRadioButton, "0 +");        
        
        add(_registrationDescriptionTextArea, "0 + ");

        // The data area sits in a scroll pane that carries the titled border, so long data scrolls
        // inside the border.
        JScrollPane scrollPane = new JScrollPane(_registrationDataTextArea);

        scrollPane.setBorder(_registrationDataTitledBorder);
        add(scrollPane, "0 + 1 1 fill fill 1 1");

        add(_copyButtonPanel, "0 + 1 1 fill center 1 0");

    }

    private void doCopy()
    {
        String asciiKey = _registrationDataTextArea.getText();

        Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
        Transferable transferable = new StringSelection(asciiKey);
        // A null owner means no callback is made when another program later replaces the clipboard
        // contents.
        clipboard.setContents(transferable, null);
    }

    /**
     * Always returns a non-null object, so RegistrationDialog moves past this page. It closes only
     * if the carried key is non-null. Otherwise, for example after web registration, it stays on
     * this page.
     */
    public WizardExchangeObject doNext()
    {
        String registrationDataText = _registrationDataTextArea.getText();
        if (_onlineRegistrationRadioButton.isSelected())
        {
            // getFinalKey is read right after construction, so the result must already be
            // available once the constructor returns.
            OnlineRegistrationProgressDialog registrationDialog = new OnlineRegistrationProgressDialog(_owner, registrationDataText);
            _finalKey = registrationDialog.getFinalKey();    
        } 
        else
        {
            doOpenBrowser(registrationDataText, _owner);
        }
        return new WizardExchangeObject(_finalKey);
    }

    /**
     * Uses the newsletter and HTML choices from the previous page as a single tag in the
     * registration data. On a LicenseException the error is only logged and the area keeps its
     * previous text.
     */
    public void doInit(WizardExchangeObject wizardExchangeObject)
    {
        try
        {
            TagSubscribeNewsletter tagSubscribeNewsletter = new TagSubscribeNewsletter(wizardExchangeObject.isSubscribeNewsletter(),
                    wizardExchangeObject.isHtml());
            Collection tagCollection = CollectionFactory.createSingleElementCollection(tagSubscribeNewsletter);
            String ascii = LicenseUtils.getAsciiRegistrationData(_keyToRegister, _application, tagCollection);
            // Breaks the data into 60-character lines so it fits the forty-column area without
            // very long rows.
            String asciiWrapped = Strings.wrap(ascii, 60);
            setRegistrationData("");
            setRegistrationData(asciiWrapped);
        }
        catch (LicenseException e)
        {
            LOGGER.error(e);
        }
    }

    /**
     * Static, so it serves both the browser button and doNext. The data is encoded as UTF-8 URL
     * text and appended as the registrationData query value. The browser comes from the
     * "services/browser" configuration entry. When launching fails, an error dialog is shown over
     * parentComponent.
     */
    public static void doOpenBrowser(String registrationAsciiString, JDialog parentComponent)
    {
        try
        {
            String asciiEncoded = URLEncoder.encode(registrationAsciiString, "UTF-8");
            String urlText = "http://www.registration-portal.example/registration/register.php?registrationData=" + asciiEncoded;
            String browserPath = Services.getInstance().getConfiguration().getString("services/browser");
            boolean ok = BrowserLauncher.showURL(urlText, browserPath);
            if (!ok)
            {
                String errorMessage = Localizer.localize(RegistrationResourceBundle.registrationDialogErrorLaunchingBrowser);
                String errorTitle = Localizer.localize(RegistrationResourceBundle.registrationDialogErrorLaunchingBrowserTitle);
                JOptionPane.showMessageDialog(parentComponent, errorMessage, errorTitle, JOptionPane.ERROR_MESSAGE);
            }
        } catch (UnsupportedEncodingException e)
        {
            LOGGER.error(e);
        }
    }

}
