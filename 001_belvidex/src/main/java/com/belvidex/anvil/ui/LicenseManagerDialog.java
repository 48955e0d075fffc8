package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.TickTimer;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.locksmith.client.LicenseChecker;
import com.belvidex.openapi.swingx.ComponentResources;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XDialog;
import com.belvidex.openapi.swingx.XTab;
import com.belvidex.openapi.swingx.XTabbedPane;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.IconLoader;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.swingx.BrowserLauncher;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.IOException;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.apache.log4j.Logger;

/**
 * Standard key manager dialog which combines the registration dialog and the
 * license file selection dialog. This basic dialog provides one or more tabs
 * each with a page controller.
 */
public class LicenseManagerDialog extends XDialog implements ChangeListener
{
    /** The category using this dialog */
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.anvil.ui.LicenseManagerDialog");

    /** The tabbed pane used to place tabs in */
    private XTabbedPane _keyManagerTabs;

    private LicenseChecker _licenseChecker;
    
    /** The Close Text that remains static ... */
    private String _closeText= com.belvidex.openapi.swingx.Localizer.localize( RegistrationResourceBundle.Close );

    /** The close button */  
    private AbstractButton _buttonClose = SwingFactory.makeButton( RegistrationResourceBundle.StartApplication );

    /** boolean specifying if the dialog was canceled */
    private boolean _dialogCanceled = true;

    private JLabel _statusLine;

    private ImageIcon _validIcon = IconLoader.getIconLoader().get("Check16");
    private ImageIcon _invalidIcon = IconLoader.getIconLoader().get("Error16");

    private ActionListener _closeListener = new ActionListener()
    {
        /**
         * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
         */
        public void actionPerformed(ActionEvent e)
        {
            handleCloseDialog();
        }
    };
    private KeyManager _keyManager;
    private ProductImpl _product;
    private boolean _virtualOwnerFrameCreated;
    private WindowListener _windowClosingListener = new WindowAdapter()
    {
        /**
         * @see java.awt.event.WindowAdapter#windowClosing(java.awt.event.WindowEvent)
         */
        public void windowClosing(WindowEvent e)
        {
            close();
        }
    };
    
    private WindowListener _windowOpenedListener;
    
    private JPanel _buttons;
    private boolean _startUp;

    /** The icon frame of the dialog */
    private static JFrame getIconFrame(boolean visible)
    {
        JFrame iconFrame = new JFrame( com.belvidex.openapi.swingx.Localizer.localize( RegistrationResourceBundle.KeyManagerTabDialogTitle ) );

        iconFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);

        IconLoader iconLoader = IconLoader.getIconLoader();

        ImageIcon frameIcon = iconLoader.get("FrameIcon");

        if (frameIcon != null)
            iconFrame.setIconImage(frameIcon.getImage());

        if (visible)
        {
            // An undecorated zero-size frame draws nothing visible but exists as a window carrying
            // the frame icon.
            iconFrame.setUndecorated(true);
            iconFrame.setBounds(0, 0, 0, 0);
            iconFrame.setVisible(true);
        }
        return iconFrame;
    }

    /**
     * Returns a valid owner for the dialog (ensures that there is an icon).
     * 
     * @param proposedOwner
     *            possible owner for the dialog
     * @param visible
     *            specifies whether a dialog is visible
     * @return Frame to use for the dialog owner
     */
    public static Frame getValidOwner(Frame proposedOwner, boolean visible)
    {
        if (proposedOwner == null)
            return getIconFrame(visible);
        else
            return proposedOwner;
    }

    /**
     * Returns the string for product name and version to use.
     * 
     * @param currentProduct
     *            product to use for string extraction
     * @return String to use for the product and version
     */
    private static String getProductString(ProductImpl currentProduct)
    {
        ProductVersion version = currentProduct.getVersion();

        // The version is padded with a space on each side: major 5, minor 0, micro 1 gives " 5.0.1
        // ", placed after the edition long name.
        String versionString = " " + version.getMajor() + "." + version.getMinor() + "." + version.getMicro() + " ";
        ProductEdition edition = currentProduct.getEdition();
        String editionLongName = edition.getLongName();
        String productString = editionLongName + versionString;
        return productString;
    }

    /**
     * Construct a new dialog.
     * 
     * @param owner to use for this dialog
     * @param startUp indicates if this dialog is a startup key manager
     * @param licenseChecker to use
     * @param isModal indicates if the dialog is model
     * @param keyManager to use
     * @param currentProduct to use
     */
    public LicenseManagerDialog(Frame owner, boolean startUp,
            LicenseChecker licenseChecker, boolean isModal,
            KeyManager keyManager, ProductImpl currentProduct )
    {
        // A null owner is replaced by a new frame; for non-modal dialogs that frame is shown (see
        // getIconFrame).
        super(getValidOwner(owner, !isModal), RegistrationResourceBundle.KeyManagerTabDialogTitle, isModal,
                getProductString(currentProduct));

        _startUp = startUp;

        String dialogName = com.belvidex.openapi.swingx.ComponentResources
                .retrieveName(RegistrationResourceBundle.LicenseManager)
                + " " + getProductString(currentProduct);
        setName(dialogName);

        if (owner == null)
        {
            // Remembers that a substitute owner frame was created, so close() disposes it together
            // with the dialog.
            _virtualOwnerFrameCreated = getOwner() != null;
        }
        this._keyManager = keyManager;
        this._product = currentProduct;
        // init tab list
        _keyManagerTabs = new XTabbedPane();
        this._licenseChecker = licenseChecker;
        getContentPane().add(_keyManagerTabs, BorderLayout.CENTER);

        // init the buttons
        JPanel buttonsInner = new JPanel( new GridLayout(1, 0, 6, 0) );
        _buttons = new JPanel(new BorderLayout());

        _buttons.setBorder(BorderFactory.createEmptyBorder(6, 0, 6, 6));

        buttonsInner.add(_buttonClose);
        
        this._statusLine = SwingFactory.makeLabel( RegistrationResourceBundle.StatusLine, _buttons );
        
        _buttons.add( buttonsInner, BorderLayout.EAST );
        
        _buttons.add(_statusLine, BorderLayout.WEST);
        
        
        getContentPane().add( _buttons, BorderLayout.SOUTH );

        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        
        // In startup mode the close button acts as the start button; its label and mnemonic follow
        // startUp.
        _buttonClose.setText(startUp ? 
                com.belvidex.openapi.swingx.Localizer.localize(RegistrationResourceBundle.StartApplication) 
                : _closeText);
        
        setDefaultButton((JButton) _buttonClose);
        
        _buttonClose.addActionListener( _closeListener );

        if ( _keyManager != null )
        {
            _keyManager.addListener( new KeyManager.KeyManagerListener()
            {
 
                /**
                 * @see com.belvidex.anvil.kernel.KeyManager.KeyManagerListener#keyAdded(int)
                 */
                public void keyAdded( int index )
                {
                    // update the status when ever we have added a new key
                    updateKeyDependendStatus();
                }

                /**
                 * @see com.belvidex.anvil.kernel.KeyManager.KeyManagerListener#keyWillBeRemoved(int)
                 */
                public void keyWillBeRemoved(int index)
                {
                    // update the status when ever we have removed a key
                    updateKeyDependendStatus();
                }

                public void keyIsRemoved( int index )
                {
                    // update the status when ever we have removed a key
                    updateKeyDependendStatus();
                }

            });
            // The opened listener is created only when a key manager exists. Otherwise it stays
            // null, and addWindowListener ignores a null listener.
            _windowOpenedListener = new LicenseManagerWindowAdapter();
        }

        if (startUp) {
            // charAt(0) requires a non-empty localized mnemonic text.
            _buttonClose.setMnemonic(com.belvidex.openapi.swingx.Localizer.localize(
                RegistrationResourceBundle.startButtonText_mnemonic).charAt(0));
        }
        else {
            _buttonClose.setMnemonic(com.belvidex.openapi.swingx.Localizer.localize(
                RegistrationResourceBundle.Close_mnemonic).charAt(0));
        }
        
        // Escape goes through the same listener as the close button, so the same enabled rule
        // applies.
        getRootPane().registerKeyboardAction(_closeListener,
            KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE,0),
            JComponent.WHEN_IN_FOCUSED_WINDOW);

        // Initial state; afterwards key manager events and stateChanged refresh the status line
        // and button.
        updateKeyDependendStatus();
        // The missing key check on opening runs only in startup mode and never for CE.
        if (startUp && !isCE())
            addWindowListener(_windowOpenedListener);
    }
    
    public boolean isStartUp() {
        return _startUp;
    }
    
    public void addCloseListener(ActionListener closeListener) {
        _buttonClose.addActionListener(closeListener);
    }
    
    public boolean isClosebuttonEnabled() {
        return _buttonClose.isEnabled();
    }
    
    public void removeCloseListener(ActionListener closeListener) {
        _buttonClose.removeActionListener(closeListener);
    }
    
    public void close() {
        // Unlike handleCloseDialog, closing the window always marks the dialog as canceled.
        _dialogCanceled = true;
        if ( _virtualOwnerFrameCreated )
        {
            Window owner = getOwner(); 
            owner.dispose();
        }
        dispose();
        
    }

    /**
     * Adds a tab to the List. Don't forget to add this page.
     */
    public void addTab(XTab theTab)
    {
        _keyManagerTabs.addTab(theTab);
    }

    /**
     * Returns wherther the dialog was canceled / dismissed.
     */
    public boolean wasCanceled()
    {
        return _dialogCanceled;
    }
    
    public void removeStatusLine () {
        // The label is removed from the button panel and also hidden.
        _buttons.remove(_statusLine);
        _statusLine.setVisible( false );
    }
    
    /**
     * Should be called whenever the key manager or the registered keys changed.
     * This method will update the visual state according to the new key situation.
     */
    private void updateKeyDependendStatus()
    {
        boolean noChecker = _licenseChecker == null;
        boolean hasValidKey = !noChecker && _licenseChecker.hasValidApplicationKey( _product );
        
        boolean newEnabledStatus = canStart();
        
        boolean isOutputRestricted = !noChecker && LicenseUtils.isOutputRestricted( _product );
        
        String licenseAvalabilityText;
        if (hasValidKey) {
            _statusLine.setIcon(_validIcon);
            licenseAvalabilityText = Localizer.localize(RegistrationResourceBundle.LicenseAvailable);
        }
        else {
            _statusLine.setIcon(_invalidIcon);
            licenseAvalabilityText = Localizer.localize(RegistrationResourceBundle.NoLicenseAvailable);
        }
        Object[] productName = {_product.getName()};
        // The localized text is formatted with the product name as its only argument.
        licenseAvalabilityText = MessageFormat.format(licenseAvalabilityText, productName);

        // The output restriction note is added only when the application can start.
        if (isOutputRestricted && canStart()) {
            String outputRestrictedMessage = Localizer.localize(RegistrationResourceBundle.OutputRestrictedMessage);
            licenseAvalabilityText = licenseAvalabilityText + " " + outputRestrictedMessage;
        }

        // Startups left are shown only when a checker exists and no valid key was found. The count
        // comes from the LicenseChecker singleton rather than _licenseChecker, and its key manager
        // must be a KeyManagerImpl. A count of zero or less adds nothing.
        if (!noChecker && !hasValidKey) {
            LicenseChecker licenseChecker = LicenseChecker.getInstance();
            KeyManagerImpl keyManager = (KeyManagerImpl) licenseChecker.getKeyManager();
            LicenseKey masterLicense = keyManager.getMasterLicenseKey( _product );
            long startupsLeft = LicenseUtils.getStartupsLeft(masterLicense);

            if (startupsLeft > 0) {
                String startupsLeftMessage = Localizer.localize(RegistrationResourceBundle.StartupsLeftMessage);
                licenseAvalabilityText = licenseAvalabilityText + ", " + startupsLeftMessage + " " + startupsLeft;
            }
        }

        _statusLine.setText(licenseAvalabilityText);
        _buttonClose.setEnabled( newEnabledStatus );
    }

    /**
     * Returns whether the current product is the CE edition.
     */
    private boolean isCE()
    {
        boolean isCe = ProductEditionImpl.CE.equals( _product.getEdition() );
        return isCe;
    }

    /**
     * @see #updateKeyDependendStatus()
     */
    private boolean canStart()
    {
        boolean noChecker = _licenseChecker == null;
        boolean hasValidKey = !noChecker && _licenseChecker.hasValidApplicationKey( _product );
        
        // Start is allowed without a checker, with a valid application key, or for the CE edition
        // even without a key.
        boolean canStart = noChecker || hasValidKey || isCE();
        return canStart;
    }

    /**
     * Any value set here is overwritten by the next status update, which derives the enabled state
     * from canStart().
     */
    protected void updateCloseButton( boolean enabled )
    {
        _buttonClose.setEnabled( enabled );
    }
    

    /**
     * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
     */
    public void stateChanged(ChangeEvent e)
    {
        updateKeyDependendStatus();
    }
    
    /**
     * @see java.awt.Window#show()
     */
    public void show()
    {
        // Packs to the preferred size before centering, so the position uses the final dialog
        // size.
        pack();
        SwingUtil.centerOnScreen( this, 0.5f, 0.2f );
        super.show();
    }
    
    /**
     * Invoked when the cancel action was started in one of the tabs. The dialog will be ended by this call.
     */
    private void handleCloseDialog()
    {
        // Only a press while the button is enabled counts as accepted. Escape uses the same
        // listener, so with the button disabled the dialog closes and stays marked as canceled.
        if ( _buttonClose.isEnabled() )
        {
            _dialogCanceled = false;
        }

        dispose();
    }

    private void showExpiredCELicenseDialog() {
        String message = Localizer.localize(RegistrationResourceBundle.LicenseManagerCeLicenseKeyExpired);
        String messageTitle = Localizer.localize(RegistrationResourceBundle.LicenseManagerCeLicenseKeyExpiredTitle);
        String registerlabel = Localizer.localize(RegistrationResourceBundle.LicenseManagerCeLicenseKeyExpiredRegisterButton);
        String checkNowLabel = Localizer.localize(RegistrationResourceBundle.LicenseManagerCeLicenseKeyCheckOutButton);

        int selectedOption = JOptionPane.showOptionDialog(this, message, messageTitle,
                JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE,
                null,
                new String[]{checkNowLabel, registerlabel},
                checkNowLabel);
        // Option 0 is the first label, checkNowLabel. It opens the browser configured under
        // services/browser.
        if (selectedOption == 0) {
            String browserPath = Services.getInstance().getConfiguration().getString("services/browser");
            BrowserLauncher.showURL("http://www.vendor.example?redirect=home_tl", browserPath);

        }
    }
    
    public static void main(String[] args) throws Exception
    {
        
    }

    private class LicenseManagerWindowAdapter extends WindowAdapter
    {
 
        /**
         * @see java.awt.event.WindowAdapter#windowOpened(java.awt.event.WindowEvent)
         */
        public void windowOpened(WindowEvent e)
        {
            // The check is deferred after opening and then run on the event dispatch thread.
            new TickTimer( 100, false, true )
            {
                public void tick()
                {
                    SwingUtilities.invokeLater( new Runnable()
                    {
                        public void run()
                        {
                            RegistrationDialog.checkForMissingKeys(
                            	LicenseManagerDialog.this,
                            	_keyManager,
                            	_product
                            );
                            
                            // only check once on startup
                            removeWindowListener(_windowOpenedListener);
                        }
                    }
                    );
                }
            };
        }

        /**
         * Tests if there is an expired CE key.
         * If so, all keys are removed and the CE key is restored.
         */
        private void proveForExpiredCeLicense() {
            ProductEdition productEdition = _product.getEdition();
            boolean isCE = ProductEditionImpl.CE.equals(productEdition);
            if (isCE) {
                if (_keyManager.hasExpiredFinalKey()) {
                    handleExpiredCeLicense();
                }
            }
        }
        
        /**
         * Removing all keys comes first. An IOException there skips the restore, a failed restore
         * is only logged, and the dialog is shown in every case.
         */
        private void handleExpiredCeLicense() {
            try {
                _keyManager.removeAllKeys();
                try {
                    _keyManager.restoreCeKey();
                }
                catch (Exception e) {
                    LOGGER.error("Unable to restore CE key." , e);
                }
            } catch (IOException e) {
                LOGGER.error("Unable to restore CE key. Perhaps the license-key-file is write protected." , e);
            }
             showExpiredCELicenseDialog();
        }
    }
}
