/*
 * Builds a Swing tab that shows the license keys held by a KeyManager in a table and lets the user
 * paste and add a key, remove keys, register or renew a serial, unsubscribe, and open evaluate or
 * buy pages. An added ASCII key goes through a length check, decryption, then edition, version and
 * key-type checks and, for serial numbers, a concurrency check before it reaches the KeyManager.
 * Each failed check reports itself either as a dialog or as a log entry, chosen by the withGui
 * flag. Change events from the table model, which is built over the same KeyManager, make the tab
 * notify its own ChangeListeners and restore a row selection, which refreshes the enabled state of
 * the buttons. A nested renderer works out a validity icon and status text for each row from the
 * personalized license data of the product.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseCipherClient;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.anvil.util.AnvilUICommonUtils;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.ResourceId;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XAbstractAction;
import com.belvidex.openapi.swingx.XTab;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.BuildPropertiesBasic;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.IconLoader;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.swingx.BrowserLauncher;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import org.apache.log4j.Logger;

/**
 * The TabComponent to manage the LicenseKeys for a Product. Contains a Table
 * with the Licenses and a PlainDocument to add them.
 */
public class KeyManagerTab extends XTab
{
    /**
     * Static because the static helpers below (showInvalidKeyMessage, showErrorMessage) log
     * through it as well as the instance methods.
     */
    private static final Logger LOGGER = Logger.getLogger( "com.belvidex.anvil.ui.KeyManagerTab" );


    /** The dialog this Tab is put into */
    private JDialog _owner;

    /** The TextField for the new Key */
    private final JTextArea _addKeyField = new JTextArea( 3, 75 );

    /**
     * The Action executed from the Evaluate button. Redirects to EvaluateURL.
     */
    private Action _evaluateAction = new XAbstractAction( RegistrationResourceBundle.ButtonEvaluate )
    {
        // Opens one of two fixed web pages in the configured browser; which one depends only on
        // the edition of the running build, not on any selected key.
        public void actionPerformed( ActionEvent event )
        {
            // The browser path comes from the "services/browser" configuration entry and is handed
            // to BrowserLauncher together with the page to open.
            String browserPath = (String) Services.getInstance().getConfiguration().getString( "services/browser" );
            final String urlString;
            // Compares the build's short edition name with the short name of
            // ProductEditionImpl.CE; a match selects the first page, any other edition the second.
            if ( ProductEditionImpl.CE.getShortName().equals( BuildPropertiesBasic.getEditionShort() ) )
            {
                urlString = "http://www.toolmaker.example?redirect=evaluateposce";
            }
            else
            {
                urlString = "http://www.toolmaker.example?redirect=evaluate";
            }
            BrowserLauncher.showURL( urlString, browserPath );
        }
    };

    /**
     * The Action executed from the Buy button. Redirects to BuyURL.
     */
    private Action _buyAction = new XAbstractAction( RegistrationResourceBundle.ButtonBuy )
    {
        // Opens the fixed order page in the configured browser; it does not depend on the selected
        // key or on the edition.
        public void actionPerformed( ActionEvent e )
        {
            String browserPath = (String) Services.getInstance().getConfiguration().getString( "services/browser" );
            BrowserLauncher.showURL( "http://www.toolmaker.example?redirect=order", browserPath );
        }
    };

    {
        // This instance initializer runs after the two action fields above, in textual order, so
        // both actions already exist here. Buttons built from an Action follow its enabled state,
        // so the evaluate button starts disabled and the buy button enabled.
        _evaluateAction.setEnabled( false );
        _buyAction.setEnabled( true );
    }

    /** A String for the EvaluateInformation String */
    private final String _validText = Localizer.localize( RegistrationResourceBundle.validText );

    /** A String for the EvaluateInformation String */
    private final String _expiredText = Localizer.localize( RegistrationResourceBundle.expiredText );

    /** A String for the EvaluateInformation String */
    private final String _validRegisterText = Localizer.localize( RegistrationResourceBundle.validRegisterText );

    /** A String for the EvaluateInformation String */
    private final String _expiredInterimText = Localizer.localize( RegistrationResourceBundle.expiredInterimText );

    /** A String for the EvaluateInformation String */
    private final String _invalidUserText = Localizer.localize( RegistrationResourceBundle.invalidUserText );

    /** A String for the EvaluateInformation String */
    private final String _invalidMachineText = Localizer.localize( RegistrationResourceBundle.invalidMachineText );

    /** A String for the EvaluateInformation String */
    private final String _invalidEditionText = Localizer.localize( RegistrationResourceBundle.invalidEditionText );

    /** A String for the EvaluateInformation String */
    private final String _invalidVersionText = Localizer.localize( RegistrationResourceBundle.invalidVersionText );

    /** A String for the EvaluateInformation String */
    private final String _invalidConcurrentSerial = Localizer.localize( RegistrationResourceBundle.invalidConcurrentSerial );
    /**
     * Shown when a concurrent serial number is added to a tab built without concurrent keys; the
     * opposite case uses _invalidConcurrentSerial.
     */
    private final String _invalidSerial = Localizer.localize( RegistrationResourceBundle.invalidSerial );

    /** The Label to introduce the Table */
    final JLabel _introductionLabel;





    /** The Model for the Table of Keys */
    private LicenseKeyTableModel _licenseKeyTableModel;

    /** The Table of Keys */
    private JTable _licenseKeyTable;

    /** The Label to introduce the table */
    private JLabel _tableLabel = SwingFactory.makeLabel( RegistrationResourceBundle.LicenseTableLabel, _licenseKeyTable );

    /** The button to add a new Key */
    private AbstractButton _addKeyButton = SwingFactory.makeButton( RegistrationResourceBundle.AddLicenseKey );

    /** The button to remove a Key */
    private AbstractButton _removeKeyButton = SwingFactory.makeButton( RegistrationResourceBundle.RemoveLicenseKey );

    /** The button to register a serial number */
    private AbstractButton _registerKeyButton = SwingFactory.makeButton( RegistrationResourceBundle.Register );

    /** The Evaluate Button */
    private AbstractButton _evaluateButton = SwingFactory.makeButton( _evaluateAction );

    /** The Buy Button */
    private AbstractButton _buyButton = SwingFactory.makeButton( _buyAction );

    /** The button to unsubscribe the key */
    private AbstractButton _unsubscribeButton = SwingFactory.makeButton( RegistrationResourceBundle.Unsubscribe );

    /**
     * Built from an inline ResourceId rather than a RegistrationResourceBundle constant. Its
     * listener, set in the constructor, copies clipboard text into _addKeyField.
     */
    private final AbstractButton _pasteButton = SwingFactory.makeButton( new ResourceId( "Registration",
            "PasteFromClipboard" ) );

    /** The Icon for valid LicenseKeys */
    private ImageIcon _validIcon = IconLoader.getIconLoader().get( "Check16" );

    /** The Icon for invalid LicenseKeys */
    private ImageIcon _invalidIcon = IconLoader.getIconLoader().get( "Error16" );

    /**
     * Static, so it is localized once when the class loads. The instance strings above are instead
     * localized for each new tab.
     */
    private static final String INVALID_KEY
            = Localizer.localize( LicenseResourceBundle.KeyManagerAddInvalidKey );
    /**
     * A MessageFormat pattern: keyValidForApplication fills {0} with the long name of the running
     * product edition and {1} with the joined list of editions the key allows.
     */
    private static final String INVALID_EDITION
            = Localizer.localize( LicenseResourceBundle.KeyManagerAddInvalidEdition );
    /**
     * Shown by addKey when the pasted text fails the key length check, before any decryption is
     * tried.
     */
    private final String _noKey
            = Localizer.localize( LicenseResourceBundle.KeyManagerAddNoKey );
    /**
     * Shown by proveLicenseKey when the key's type is not among the acceptable types passed to it.
     */
    public static final String WRONG_KEY_TYPE
            = Localizer.localize( LicenseResourceBundle.KeyManagerWrongKeyType );
    /**
     * The resource id is public alongside its localized text; INVALID_KEY_TITLE is the title of
     * every dialog opened by showInvalidKeyMessage.
     */
    public static final ResourceId INVALID_KEY_TITLE_RESOURCE_ID
            = LicenseResourceBundle.KeyManagerAddInvalidKeyTitle;
    public static final String INVALID_KEY_TITLE
            = Localizer.localize( INVALID_KEY_TITLE_RESOURCE_ID );
    /**
     * MessageFormat patterns used by keyValidForVersion, with {0} the key's product version and
     * {1} the product version of this tab's application.
     */
    private static final String KEY_VERSION_TOO_LOW
            = Localizer.localize( LicenseResourceBundle.KeyVersionTooLow );
    private static final String KEY_VERSION_TOO_HIGH
            = Localizer.localize( LicenseResourceBundle.KeyVersionTooHigh );





    /** The KeyManager that will be updated with LicenseKeys */
    private KeyManager _keyManager;

    /**
     * When true, validation failures open modal dialogs; when false they are only logged.
     * setWithGui_TEST_ONLY can change it after construction.
     */
    private boolean _withGui;

    /**
     * The product whose edition and version keys are checked against. It is also passed to
     * RegistrationDialog and used by the validity renderer to fetch license data.
     */
    private ProductImpl _application;

    /**
     * Runs after every change to the table model, such as a key being added or removed through the
     * KeyManager.
     */
    private TableModelListener _tableModelListener = new TableModelListener()
    {
        public void tableChanged( TableModelEvent e )
        {
            // Listeners are notified first, so they see the new model state even when no row is
            // left to select.
            notifyChangeListeners();
            int rowCount = _licenseKeyTableModel.getRowCount();
            // Clamps the first changed row to the last existing row. Example: with five rows the
            // last one, at index 4, is removed; rowCount is now 4, so min(4, 3) selects row 3. A
            // negative first row, such as TableModelEvent.HEADER_ROW, or an empty table leaves the
            // selection alone.
            final int newSelectionIndex = Math.min( e.getFirstRow(), rowCount - 1 );
            if ( newSelectionIndex >= 0 )
            {
                // select the row again once the table has been updated
                SwingUtilities.invokeLater( new Runnable()
                {
                    public void run()
                    {
                        // The row count is read again inside the deferred task because the table
                        // may hold fewer rows by the time the task runs than when the event came
                        // in.
                        int index = Math.min( _licenseKeyTable.getRowCount() - 1, newSelectionIndex );
                        if ( index >= 0 )
                        {
                            _licenseKeyTable.setRowSelectionInterval( index, index );
                        }
                    }
                } );
            }
        }
    };

    /**
     * Button listeners are kept in fields and only forward to private methods, so the Swing wiring
     * stays separate from the key handling.
     */
    private ActionListener _registerKeyListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            registerKey();
        }
    };

    private ActionListener _removeKeyListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            removeKey();
        }
    };

    private ActionListener _addKeyListener = new ActionListener()
    {
        public void actionPerformed( ActionEvent e )
        {
            addKey();
        }
    };

    /**
     * Each selection change recomputes which buttons are enabled and how they are labelled.
     */
    private ListSelectionListener _tableSelectionListener = new ListSelectionListener()
    {
        public void valueChanged( ListSelectionEvent e )
        {
            handleTableSelectionChanged();
        }
    };

    /**
     * A non-static inner renderer, so it reads this tab's icons, status texts and _application
     * each time it paints.
     */
    private TableCellRenderer _keyValidRenderer = new ApplicationValidTabTableCellRenderer();

    /**
     * Set at the end of the constructor and sorted there, because proveLicenseKey looks types up
     * with Arrays.binarySearch.
     */
    private KeyType[] _acceptableKeyTypes;

    /**
     * 8 when the tab holds concurrent keys, 7 otherwise; in both layouts this is the last column,
     * which addComponents makes the widest.
     */
    private final int _columnForkeyValidRenderer;

    /**
     * Public and also passed to the XTab superclass; setComponentNames uses its localized text as
     * the component name of this tab.
     */
    public final ResourceId _tabLabel;

    /**
     * Decides the acceptable key types, the serial concurrency check, the column layout and the
     * column that gets the validity renderer.
     */
    public boolean _containsConcurrentKeys;

    /**
     * Raw list of ChangeListener objects, added and removed by the public methods and notified in
     * insertion order.
     */
    private List _changeListeners = CollectionFactory.createArrayList();

    /**
     * Create a LicenseKeyManagerTab for a given KeyManager
     *
     * @param keyManager
     *            The KeyManager to use
     */
    public KeyManagerTab(
            JDialog owner,
            KeyManager keyManager,
            boolean withGui,
            ProductImpl application,
            boolean containsConcurrentKeys,
            ResourceId introductionLabelResourceId,
            ResourceId tabLabel )
    {
        // The tab label is handed to the superclass and also kept, because setComponentNames needs
        // it after the components exist.
        super( tabLabel );
        _tabLabel = tabLabel;
        _containsConcurrentKeys = containsConcurrentKeys;
        _owner = owner;
        _keyManager = keyManager;
        _withGui = withGui;
        _application = application;

        // The model is built with the same concurrency flag as the tab; the column indices used
        // below assume nine columns when the flag is true and eight when it is false.
        _licenseKeyTableModel = new LicenseKeyTableModel( _keyManager, containsConcurrentKeys );
        _licenseKeyTable = new JTable( _licenseKeyTableModel );

        // A fixed-width font in the paste field, so every character of a pasted ASCII key takes
        // the same width.
        _addKeyField.setFont( new Font( "Courier New", Font.PLAIN, 12 ) );

        // Selects the first key before the selection listener is attached at the end of
        // construction, so this selection does not trigger handleTableSelectionChanged; that call
        // is made explicitly further down.
        if ( _licenseKeyTableModel.getRowCount() > 0 )
        {
            _licenseKeyTable.setRowSelectionInterval( 0, 0 );
        }

        // Created only now because the label is tied to the table, which did not exist when the
        // field initializers ran.
        _introductionLabel = SwingFactory.makeLabel( introductionLabelResourceId, _licenseKeyTable );

        // addComponents reads the table's column model to set widths, so the table must be built
        // first; setComponentNames then names the components it laid out.
        addComponents();
        setComponentNames();

        // The validity renderer replaces the default one in the last column; its cell values must
        // be LicenseKey objects, which the renderer casts to.
        _columnForkeyValidRenderer = _containsConcurrentKeys ? 8 : 7;
        TableColumn keyValidColumn = _licenseKeyTable.getColumnModel().getColumn( _columnForkeyValidRenderer );
        keyValidColumn.setCellRenderer( _keyValidRenderer );

        // Column 6 gets a renderer that adds a tooltip for container keys; the same index is used
        // in both column layouts.
        TableColumn column = _licenseKeyTable.getColumnModel().getColumn( 6 );
        {
            column.setCellRenderer(
                    new DefaultTableCellRenderer()
                    {

                        public Component getTableCellRendererComponent(
                                JTable table,
                                Object value,
                                boolean isSelected,
                                boolean hasFocus,
                                int row,
                                int column )
                        {

                            // The key is fetched from the model by view row, so this assumes the
                            // rows are neither sorted nor filtered in the view.
                            LicenseKeyTableModel licenseKeyTableModel = (LicenseKeyTableModel) table.getModel();
                            LicenseKey licenseKey = licenseKeyTableModel.getLicenseKey( row );

                            // Only container keys set the tooltip here; the text shown in the cell
                            // is still produced by the default rendering of value.
                            if ( KeyType.LICENSE_KEY_CONTAINER.equals( licenseKey.getType() ) )
                            {
                                int availableLeaseLicenseCount = LicenseUtils
                                        .getAvailableLeaseLicenseCountFromContainer(
                                                licenseKey );

                                // -1 means the container reports no available lease count, so the
                                // tooltip is cleared. Example: a count of 3 gives the localized
                                // AvailableLicense text followed directly by "3".
                                if ( availableLeaseLicenseCount != -1 )
                                {
                                    String availableLicenses = Localizer
                                            .localize( RegistrationResourceBundle.AvailableLicense );
                                    setToolTipText( availableLicenses + availableLeaseLicenseCount );
                                }
                                else
                                {
                                    setToolTipText( null );
                                }
                            }
                            return super.getTableCellRendererComponent( table, value, isSelected, hasFocus, row,
                                    column );
                        }
                    } );
        }

        // Only the last column absorbs width changes, so the preferred widths set in addComponents
        // stay in place for the other columns.
        _licenseKeyTable.setAutoResizeMode( JTable.AUTO_RESIZE_LAST_COLUMN );

        _registerKeyButton.addActionListener( _registerKeyListener );

        _unsubscribeButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                handleUnsubscribe();
            }

        } );

        _removeKeyButton.addActionListener( _removeKeyListener );

        _pasteButton.addActionListener( new ActionListener()
        {
            public void actionPerformed( ActionEvent e )
            {
                // Reads the system clipboard only when the button is pressed; the field is
                // overwritten, not appended to.
                final Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
                try
                {
                    final Transferable contents = clipboard.getContents( null );
                    // A clipboard without plain text throws UnsupportedFlavorException, and null
                    // contents throw NullPointerException. Both are caught below and logged, and
                    // the field keeps its old text.
                    final String text = (String) contents.getTransferData( DataFlavor.stringFlavor );
                    _addKeyField.setText( text );
                }
                catch ( Exception e1 )
                {
                    KeyManagerTab.LOGGER.error( e1 );
                }
            }
        } );
        _addKeyButton.addActionListener( _addKeyListener );
        // Listeners are attached only after the initial selection and label setup, so construction
        // itself fires none of them.
        _licenseKeyTable.getSelectionModel().addListSelectionListener( _tableSelectionListener );
        _licenseKeyTableModel.addTableModelListener( _tableModelListener );

        // Each mnemonic is the first character of a localized string, so those strings must not be
        // empty or charAt(0) throws.
        _addKeyButton.setMnemonic( Localizer.localize( RegistrationResourceBundle.addKeyButtonText_mnemonic ).charAt(
                0 ) );
        _removeKeyButton.setMnemonic( Localizer.localize( RegistrationResourceBundle.removeKeyButtonText_mnemonic )
                .charAt( 0 ) );
        _registerKeyButton.setMnemonic( Localizer
                .localize( RegistrationResourceBundle.registerKeyButtonText_mnemonic ).charAt(
                        0 ) );
        _unsubscribeButton
                .setMnemonic( Localizer.localize( RegistrationResourceBundle.unsubscribeKeyButtonText_mnemonic )
                        .charAt( 0 ) );
        // Binds the table label to the table, so pressing its mnemonic moves focus to the table.
        _tableLabel.setLabelFor( _licenseKeyTable );
        _tableLabel.setDisplayedMnemonic( Localizer
                .localize( RegistrationResourceBundle.LicenseTableLabel_mnemonic ).charAt( 0 ) );

        // Tells registered listeners about the initial state and sets up the buttons for the row
        // selected above, since the selection listener missed that selection.
        notifyChangeListeners();
        handleTableSelectionChanged();

        // Concurrent tabs accept container and server-concurrent keys but not final keys; the
        // other tabs accept final keys but not those two types. Both accept evaluation keys and
        // serial numbers.
        if ( containsConcurrentKeys )
        {
            _acceptableKeyTypes = new KeyType[]
                { KeyType.EVALUATION, KeyType.LICENSE_KEY_CONTAINER, KeyType.SERIAL_NUMBER, KeyType.SERVER_CONCURRENT };
        }
        else
        {
            _acceptableKeyTypes = new KeyType[]
                { KeyType.EVALUATION, KeyType.FINAL, KeyType.SERIAL_NUMBER };
        }

        // Arrays.binarySearch in proveLicenseKey needs this array sorted in the natural order of
        // KeyType; an unsorted array would give undefined search results.
        Arrays.sort( _acceptableKeyTypes );

    }

    /**
     * Uses getSelectedKey, so for a container row the link comes from the concurrent key inside
     * it. An empty link, or no selection, does nothing.
     */
    private void handleUnsubscribe()
    {
        KeyManagerTab.LOGGER.info( "Unsubscribe..." );
        LicenseKey key = getSelectedKey();
        if ( key != null )
        {
            final String unsubscribtionLink = LicenseUtils.getUnsubscribtionLink( key );
            if ( !Strings.isEmpty( unsubscribtionLink ) )
            {
                final String browserPath = (String) Services.getInstance().getConfiguration().getString(
                        "services/browser" );
                BrowserLauncher.showURL( unsubscribtionLink, browserPath );

            }
        }
    }

    /**
     * Add the LicenseKey setd in the LicenseKeyTextField
     */
    private void addKey()
    {
        // Steps: check the text length, decrypt, validate, remove a matching serial for a final
        // key, add the key, then clear the field. Any failure stops the sequence and reports
        // itself.
        String asciiKey = _addKeyField.getText();
        KeyManagerTab keyManagerTab = this;

        // A failed length check shows _noKey and returns, without trying to decrypt.
        boolean validKeyLength = AnvilUICommonUtils.verifyAsciiKeyLength( asciiKey );
        if ( !validKeyLength )
        {
            showInvalidKeyMessage( keyManagerTab, _noKey, null, keyManagerTab._withGui );
            return;
        }

        try
        {

            // Returns null when decryption fails, after already showing INVALID_KEY. The validity
            // check then rejects the null key without a second message.
            LicenseKey key = decryptLicenseKeyAndShowMessageOnError( keyManagerTab, asciiKey, _withGui );
            // A false result means a message has already been shown or logged for the failing
            // check, so addKey just returns and keeps the text.
            boolean isValidKey = verifyKeyValidityAndShowMessageOnError( key );
            if ( !isValidKey )
            {
                return;
            }

            try
            {
                // Runs before addKey, so a final key replaces its serial number; if this throws
                // IOException the final key is not added.
                removeSerialNumberForFinalKey( key );

                _keyManager.addKey( key );
                // The field is cleared only after the key was stored; on an IOException the text
                // stays, so the user can try again.
                _addKeyField.setText( "" );
            }
            catch ( IOException e )
            {
                showErrorMessage( keyManagerTab, e, _withGui );
            }
        }
        catch ( LicenseException e )
        {
            // Catches a LicenseException escaping the inner block, for example from the
            // KeyManager. Unlike the IOException case, the field is cleared here.
            showInvalidKeyMessage( keyManagerTab, INVALID_KEY, e, _withGui );
            _addKeyField.setText( "" );
        }

    }

    /**
     * Returns true only when proveLicenseKey passes and, for serial numbers, the concurrency check
     * passes too. Each failing check has already shown its own message.
     */
    boolean verifyKeyValidityAndShowMessageOnError( LicenseKey key )
    {
        boolean isValidKey = true;
        boolean proveSuccessful = proveLicenseKey( key );

        if ( !proveSuccessful )
        {
            isValidKey = false;
        }
        else if ( KeyType.SERIAL_NUMBER.equals( key.getType() ) )
        {
            boolean isValidSerial = verifySerialValidityAndShowMessageOnError( key );
            if ( !isValidSerial )
            {
                isValidKey = false;
            }
        }
        return isValidKey;
    }

    /**
     * Checks the key against this tab's application edition and version and its sorted acceptable
     * types, using this tab as the dialog parent.
     */
    protected boolean proveLicenseKey( LicenseKey key )
    {
        ProductEdition productEdition = _application.getEdition();
        ProductVersion managerProductVersion = _application.getVersion();
        boolean proveSuccessful = proveLicenseKey( this, key, _acceptableKeyTypes, productEdition,
                managerProductVersion, _withGui );
        return proveSuccessful;
    }

    /**
     * Rejects a mismatch in either direction. A concurrent serial on a non-concurrent tab shows
     * _invalidSerial; a plain serial on a concurrent tab shows _invalidConcurrentSerial. Matching
     * pairs pass with no message.
     */
    protected boolean verifySerialValidityAndShowMessageOnError( LicenseKey key )
    {
        boolean isValidSerial = true;
        boolean isConcurrentLicense = LicenseUtils.isConcurrentLicense( key );
        if ( isConcurrentLicense && !_containsConcurrentKeys )
        {
            String message = _invalidSerial;
            showInvalidKeyMessage( this, message, null, _withGui );
            isValidSerial = false;
        }
        else if ( !isConcurrentLicense && _containsConcurrentKeys )
        {
            String message = _invalidConcurrentSerial;
            showInvalidKeyMessage( this, message, null, _withGui );
            isValidSerial = false;
        }
        return isValidSerial;
    }

    /**
     * @param component
     *            The Component the MessageDialog should relate to or LogMessage
     *            should be put into.
     * @param asciiKey
     *            The ASCII KeyString to decrypt.
     * @return The LicenseKey that is decrypted from the ASCII String or null if
     *         it could not have been decrypted.
     */
    public static LicenseKey decryptLicenseKeyAndShowMessageOnError(
            Component component,
            String asciiKey,
            boolean withGui )
    {
        // Static, so other callers can reuse it. A LicenseException from the cipher client is
        // turned into an INVALID_KEY message and a null return rather than passed on.
        LicenseKey key = null;
        try
        {
            key = LicenseCipherClient.getInstance().decryptKeyFromServer( asciiKey );
        }
        catch ( LicenseException e )
        {
            showInvalidKeyMessage( component, INVALID_KEY, e, withGui );
        }
        return key;
    }

    /**
     * Prove for a key if its edition is valid for the anvil edition, and if its
     * type can be found in the list of allowed keyTypes. If either fails, a
     * Dialog containing an explanation will be shown.
     *
     * @param keyManagerTab
     *            The Tab we want to put the LogMessage into if koMessages do not
     *            allow seeing a dialog.
     * @param key
     *            The LicenseKey to check
     * @param acceptableKeyTypes
     *            An Array of allowed types for a LicenseKey
     * @param withGui
     *            Whether we want a dialog or log message.
     * @return Whether the key is good or not.
     */
    public static boolean proveLicenseKey(
            Component keyManagerTab,
            LicenseKey key,
            KeyType[] acceptableKeyTypes,
            ProductEdition productEdition,
            ProductVersion managerProductVersion,
            boolean withGui )
    {
        // A null key, the result of a failed decryption, is rejected without a message because
        // decryptLicenseKeyAndShowMessageOnError has already reported it.
        if ( key == null )
        {
            return false;
        }

        // Checks run in the order edition, version, type. The first failure shows exactly one
        // message and returns false, so a key with both a wrong edition and a wrong type only
        // reports the edition.
        if ( !keyValidForApplication( keyManagerTab, key, withGui, productEdition ) )
        {
            return false;
        }
        if ( !keyValidForVersion( keyManagerTab, key, managerProductVersion, withGui ) )
        {
            return false;
        }

        // A negative search result means the type is absent; this depends on acceptableKeyTypes
        // being sorted, which the instance constructor ensures.
        int searchResult = Arrays.binarySearch( acceptableKeyTypes, key.getType() );
        boolean wrongKeyType = searchResult < 0;
        if ( wrongKeyType )
        {
            String message = WRONG_KEY_TYPE;
            showInvalidKeyMessage( keyManagerTab, message, null, withGui );
            return false;
        }
        return true;
    }

    /**
     * Check whether the version of the license key is valid
     */
    private static boolean keyValidForVersion(
            Component keyManagerTab,
            LicenseKey key,
            ProductVersion managerProductVersion,
            boolean withGui )
    {
        boolean keyVersionValid;
        // Module keys skip the version comparison entirely and count as valid for any version.
        if ( LicenseUtils.isModule( key ) )
        {
            keyVersionValid = true;
        }
        else
        {
            ProductVersion keyProductVersion = LicenseUtils.getProductVersion( key );
            // Only the sign of the result is used: zero accepts, negative means the key is older
            // than the product and gives KEY_VERSION_TOO_LOW, positive gives KEY_VERSION_TOO_HIGH.
            int keyVersionCompareResult = keyProductVersion.compareTo( managerProductVersion, true );
            if ( keyVersionCompareResult != 0 )
            {
                String keyProductVersionDescription = keyProductVersion.toString();
                String managerProductVersionDescription = managerProductVersion.toString();
                String resourceBundleText;
                if ( keyVersionCompareResult < 0 )
                {
                    resourceBundleText = KEY_VERSION_TOO_LOW;
                }
                else
                {
                    resourceBundleText = KEY_VERSION_TOO_HIGH;
                }
                // The key's version fills {0} and the product's version fills {1} of the chosen
                // pattern.
                String message = MessageFormat.format( resourceBundleText, new String[]
                    { keyProductVersionDescription, managerProductVersionDescription } );
                showInvalidKeyMessage( keyManagerTab, message, null, withGui );
                keyVersionValid = false;
            }
            else
            {
                keyVersionValid = true;
            }
        }

        return keyVersionValid;
    }

    /**
     * Show a MessageDialog or Log Message.
     *
     * @param component
     *            The Component the MessageDialog should relate to or LogMessage
     *            should be put into.
     * @param message
     *            The message inside the Dialog or LogMessage.
     * @param t
     *            a Throwable as 3rd parameter, or null for no such logmessage
     *            method.
     * @param withGui
     *            Whether we want a dialog or log message.
     */
    private static void showInvalidKeyMessage(
            Component component,
            String message,
            Throwable t,
            boolean withGui )
    {
        // Exactly one output happens: a modal error dialog titled INVALID_KEY_TITLE, or a log
        // entry carrying the Throwable, which may be null.
        if ( withGui )
        {
            JOptionPane.showMessageDialog( component, message, KeyManagerTab.INVALID_KEY_TITLE,
                    JOptionPane.ERROR_MESSAGE );
        }
        else
        {
            KeyManagerTab.LOGGER.error( message, t );
        }
    }

    /**
     * Show an ErrorDialog with a predefined Title and Message
     *
     * @param component
     *            The Component the MessageDialog should relate to or LogMessage
     *            should be put into.
     * @param t
     *            The Throwable to put into the LogMessage.
     */
    private static void showErrorMessage( Component component, Throwable t, boolean showDialogs )
    {
        // Unlike showInvalidKeyMessage, this always logs the Throwable and opens a dialog in
        // addition when showDialogs is true.
        String title = Localizer.localize( LicenseResourceBundle.ErrorDialogTitle );
        String message = Localizer.localize( LicenseResourceBundle.ErrorDialogMessage );
        LOGGER.error( message, t );
        if ( showDialogs )
        {
            JOptionPane.showMessageDialog( component, message, title, JOptionPane.ERROR_MESSAGE );
        }
    }

    /**
     * If the final key information is provided to the keymanager, the
     * corresponding serial number must be removed. The final key contains that
     * number for that reason: To be able to remove the serial number from the
     * list of keys.
     */
    private void removeSerialNumberForFinalKey( LicenseKey finalKey ) throws IOException
    {
        // Types are compared by reference, as in the loop below; keys of any other type pass
        // through unchanged.
        if ( finalKey.getType() == KeyType.FINAL )
        {
            // A final key stores the database id of the serial it came from, and the serial is
            // found by comparing that id with each serial key's own id.
            long serialNoDbId = finalKey.getSerialNoDbId();
            int keyCount = _keyManager.size();
            // Stops after the first match. Besides saving work, breaking at once means the loop
            // never goes on with the key count read before the removal.
            for ( int keyIndex = 0; keyIndex < keyCount; keyIndex++ )
            {
                LicenseKey testKey = (LicenseKey) _keyManager.getKey( keyIndex );
                if ( testKey.getType() == KeyType.SERIAL_NUMBER && testKey.getDbId() == serialNoDbId )
                {
                    _keyManager.removeKey( testKey );
                    break;
                }
            }
        }

    }

    /**
     * Inspect the key to see for what product(s) it is valid. Check whether it
     * is valid for this product. The key is ok when the given edition is
     * contained in the application editions of the key. Otherwise, a dialog
     * message is shown and false returned.
     *
     * @param owner
     *            The Component the message relates to
     * @param key
     *            The LicenseKey
     * @param withGui
     *            Whether we want a dialog or log message.
     * @return true on success.
     */
    protected static boolean keyValidForApplication(
            Component owner,
            LicenseKey key,
            boolean withGui,
            ProductEdition productEdition )
    {
        // Valid when the running edition is in the key's list of editions; the list is wrapped so
        // contains can be used.
        ProductEdition[] applicationEditions = LicenseUtils.getApplicationEditions( key );

        List applicationEditionsList = Arrays.asList( applicationEditions );

        boolean isValidForApplication = applicationEditionsList.contains( productEdition );
        if ( !isValidForApplication )
        {
            // the possible editions the list
            final StringBuffer bufferForEditions = new StringBuffer();

            /* The first edition of the list */
            ProductEdition applicationProductEdition = (ProductEdition) applicationEditionsList.get( 0 );
            // The first edition is always written without a separator. The loop below adds every
            // middle edition after ", ", and the last one after the localized "and".
            String longName = applicationProductEdition.getLongName();
            bufferForEditions.append( longName );

            int i;
            // creates a formated list of all alowed editions
            for ( i = 1; i < applicationEditionsList.size() - 1; i++ )
            {
                applicationProductEdition = (ProductEdition) applicationEditionsList.get( i );

                // A comma is the usual seperator for a list,
                // the last position is an exception
                bufferForEditions.append( ", " );
                longName = applicationProductEdition.getLongName();
                bufferForEditions.append( longName );
            }

            // Example: editions A, B, C give "A, B and C": the loop adds ", B", leaves i at 2, and
            // this branch adds " and C". With A, B the loop does not run and this gives "A and B";
            // a single edition A gives just "A", since i = 1 is not below 1.
            if ( i < applicationEditionsList.size() )
            {
                applicationProductEdition = (ProductEdition) applicationEditionsList.get( i );

                String and = Localizer.localize( LicenseResourceBundle.KeyManagerAddInvalidKeyAnd );
                longName = applicationProductEdition.getLongName();
                bufferForEditions.append( " " + and + " " + longName );
            }

            // The running edition's long name becomes {0} and the joined list {1} of
            // INVALID_EDITION.
            Object[] formatEditions =
                { productEdition.getLongName(), bufferForEditions.toString() };

            String invalidEditionFormated = MessageFormat.format( INVALID_EDITION, formatEditions );
            showInvalidKeyMessage( owner, invalidEditionFormated, null, withGui );
        }
        return isValidForApplication;
    }

    /**
     * @return The Table of LicenseKeys
     */
    public JTable getLicenseKeyTable()
    {
        // Exposes the table itself, so callers can read or change its selection and columns
        // directly.
        return _licenseKeyTable;
    }

    public KeyManager getKeyManager()
    {
        return _keyManager;
    }

    /**
     * Register a key with a DialogBox for the final key.
     */
    private void registerKey()
    {
        // Takes the key from getSelectedKey, so a container row is registered through its
        // concurrent key. The register button stays disabled while nothing is selected, which
        // keeps a null key from reaching the overload.
        LicenseKey key = getSelectedKey();
        registerKey( key );
    }

    /**
     * Register a key with a DialogBox for the final key.
     *
     * @param key
     *            The LicenseKey that references a user
     */
    private void registerKey( LicenseKey key )
    {
        // Only serial numbers and final keys open the registration dialog; other types return
        // without notifying or repainting.
        if ( key.getType() == KeyType.SERIAL_NUMBER || key.getType() == KeyType.FINAL )
        // only serials can be registered
        {
            RegistrationDialog dialog = new RegistrationDialog( _owner, key, _application );
            dialog.show();

            // A final key is only stored when the dialog reports one; a cancelled dialog leaves
            // the KeyManager untouched.
            if ( dialog.hasFinalKey() )
            // if the Dialog users finishes, we got a key to register
            {
                LicenseKey finalKey = dialog.getFinalKey();
                registerKeyAtKeyManager( key, finalKey );
            }

            // Listeners are notified and the table repainted after every dialog, even when no key
            // came back.
            notifyChangeListeners();
            _licenseKeyTable.repaint();
        }
    }

    /**
     * Adds the final key before removing the serial. If the addition throws, the serial stays; if
     * only the removal throws, both keys remain. Either error is only logged, never shown to the
     * user.
     */
    private void registerKeyAtKeyManager( LicenseKey serialKey, LicenseKey finalKey )
    {
        try
        {
            _keyManager.addKey( finalKey );
            _keyManager.removeKey( serialKey );
        }
        catch ( LicenseException e )
        {
            LOGGER.error( "Error while registering key at key-manager.", e );
        }
        catch ( IOException e )
        {
            LOGGER.error( "Error while registering key at key-manager.", e );
        }
    }

    /**
     * Public entry point that forwards to the private method unchanged, with the same error
     * handling.
     */
    public void registerKeyAtKeyManager_TEST_ONLY( LicenseKey serialKey, LicenseKey finalKey )
    {
        registerKeyAtKeyManager( serialKey, finalKey );
    }

    /**
     * Remove the selected Key from the Table and the KeyManager
     */
    private void removeKey()
    {
        // Removes every selected row's key as stored in the model, without the
        // container-to-concurrent substitution of getSelectedKey. With no selection an empty array
        // is passed.
        LicenseKey[] keys = getSelectedKeys();
        try
        {
            _keyManager.removeKeys( keys );
        }
        catch ( IOException e )
        {
            // On an IOException the error is always logged, plus a dialog when the tab runs with a
            // GUI; the selection is kept.
            showErrorMessage( this, e, _withGui );
        }
    }

    /**
     * Tells whether validation failures open dialogs or only go to the log.
     */
    public boolean isWithGui()
    {
        return _withGui;
    }

    public void setWithGui_TEST_ONLY( boolean withGui )
    {
        _withGui = withGui;
    }

    /**
     * @return The currently selected LicenseKey or null
     */
    private LicenseKey getSelectedKey()
    {
        LicenseKey key = null;
        // getSelectedRow returns -1 with no selection, which leaves key null.
        int index = _licenseKeyTable.getSelectedRow();
        if ( index >= 0 )
        {
            key = _licenseKeyTableModel.getLicenseKey( index );
        }

        // For a container key, the concurrent key inside it is returned when there is one, and the
        // container itself otherwise, so callers act on the concrete key.
        if ( key != null && key.getType().equals( KeyType.LICENSE_KEY_CONTAINER ) )
        {
            LicenseKey floatingKey = LicenseUtils.getConcurrentKey( key );
            key = floatingKey != null ? floatingKey : key;
        }
        return key;
    }

    /**
     * @return The currently selected LicenseKeys or an empty array
     */
    private LicenseKey[] getSelectedKeys()
    {
        // Keeps the order of the selected rows; the array is empty when nothing is selected.
        Collection keys = CollectionFactory.createArrayList();
        int[] rowIndices = _licenseKeyTable.getSelectedRows();
        for ( int selectionIndex = 0; selectionIndex < rowIndices.length; selectionIndex++ )
        {
            int rowIndex = rowIndices[selectionIndex];
            LicenseKey key = _licenseKeyTableModel.getLicenseKey( rowIndex );
            keys.add( key );
        }
        return (LicenseKey[]) keys.toArray( new LicenseKey[keys.size()] );
    }

    /**
     * The Callback to a tableSelectionChanged - Event
     */
    public void handleTableSelectionChanged()
    {
        // With no selection, every flag stays false: unsubscribe, register and remove are
        // disabled, and the register button shows the plain Register text.
        LicenseKey key = getSelectedKey();

        final boolean isUnlimitedRentLicense = ( key == null ) ? false : LicenseUtils.isUnlimitedRentLicense( key );
        final boolean isSerial = ( key == null ) ? false : LicenseUtils.isSerialNumber( key );

        boolean canBeRegistered = false;
        String unsubscribtionLink = "";
        if ( key != null )
        {
            // A key is registrable only if it allows registration or re-registration and its
            // editions include the edition of the running build; otherwise the register button
            // stays disabled.
            if ( key.isRegisterable() || key.isCanBeReRegistered() )
            {
                ProductEdition[] applicationEditions = LicenseUtils.getApplicationEditions( key );

                if ( Arrays.asList( applicationEditions ).contains( getPoseidonEdition() ) )
                {
                    canBeRegistered = true;
                }
            }
            // Read for any selected key, because the link decides both the unsubscribe enabling
            // and its tooltip.
            unsubscribtionLink = LicenseUtils.getUnsubscribtionLink( key );
        }

        // An unlimited rent license that is not a serial counts as a subscription. For such keys
        // the register button becomes a Renew button with its own tooltip.
        final boolean isRegistertSubscriptionKey = isUnlimitedRentLicense && !isSerial;
        // Unsubscribe needs both a subscription key and a non-empty link. Example: a subscription
        // key with an empty link leaves the button disabled and shows the localized
        // unsubscribeTooltip.
        _unsubscribeButton.setEnabled( isRegistertSubscriptionKey && !Strings.isEmpty( unsubscribtionLink ) );
        // With a link present the tooltip shows the link itself, so the user can see where the
        // button leads.
        final String unsubscribeTooltip = Strings.isEmpty( unsubscribtionLink ) ? Localizer
                .localize( RegistrationResourceBundle.unsubscribeTooltip )
                : unsubscribtionLink;
        _unsubscribeButton.setToolTipText( unsubscribeTooltip );
        final String renewToolTipText = Localizer.localize( RegistrationResourceBundle.RenewTooltip );
        _registerKeyButton.setToolTipText( isRegistertSubscriptionKey ? renewToolTipText : null );
        _registerKeyButton
                .setText( isRegistertSubscriptionKey ? Localizer.localize( RegistrationResourceBundle.Renew ) : Localizer
                        .localize( RegistrationResourceBundle.Register ) );
        // Enabling depends only on canBeRegistered, while the text and tooltip depend on the
        // subscription flag, so a Renew button can be shown disabled.
        _registerKeyButton.setEnabled( canBeRegistered );
        _removeKeyButton.setEnabled( key != null );
    }

    /**
     * Give the tab and its components their names.
     */
    private void setComponentNames()
    {
        // Give every component a name so it can be found by name.
        // A Button text could be in any language, a name only English.
        // However, it is not unique, since Components and Tab have the same
        // name.

        // Tab
        String keyManagerTabName = Localizer.localize( _tabLabel );
        // The tab is named by its localized label while the components get fixed names, so lookups
        // by component name work in any language.
        setName( keyManagerTabName );

        // The license table
        _tableLabel.setName( "tableLabel" );
        _addKeyButton.setName( "addKeyButton" );
        _removeKeyButton.setName( "removeKeyButton" );
        _registerKeyButton.setName( "registerKeyButton" );
        _unsubscribeButton.setName( "unsubscribeKeyButton" );
        _licenseKeyTable.setName( "licenseKeyTable" );
    }

    /**
     * Add the Components. The Tab uses XTableLayout to align the Components.
     */
    private void addComponents()
    {

        // The table label becomes bold and one point larger. Example: a 12-point font gives a
        // 13-point bold one, also used for the new-key heading below.
        Font font = _tableLabel.getFont();
        Font boldFont = new Font( font.getName(), Font.BOLD, font.getSize() + 1 );
        _tableLabel.setFont( boldFont );

        // The main panel stacks its rows through XTableLayout constraint strings, inside a
        // six-pixel margin.
        final JPanel contentPane = new JPanel( new XTableLayout( 0, 4 ) );
        contentPane.setBorder( BorderFactory.createEmptyBorder( 6, 6, 6, 6 ) );

        /**
         * Align the Buttons *
         */
        SwingUtil.makePreferSameSize( new JComponent[]
            { _addKeyButton, _removeKeyButton, _registerKeyButton, _unsubscribeButton, _evaluateButton, _buyButton, } );

        // The button row; each button is added with the same constraint, so they follow one
        // another across the row.
        final JPanel buttonPanel = new JPanel( new XTableLayout( 3, 0 ) );

        final String horizontalFlow = "+ . 1 1 fill center";

        buttonPanel.add( _removeKeyButton, horizontalFlow );
        buttonPanel.add( _registerKeyButton, horizontalFlow );
        buttonPanel.add( _unsubscribeButton, horizontalFlow );

        buttonPanel.add( Box.createHorizontalStrut( 6 ), horizontalFlow );

        buttonPanel.add( _evaluateButton, horizontalFlow );
        buttonPanel.add( _buyButton, horizontalFlow );

        // The glue gets the shared constraint plus two more values, so it can fill the rest of the
        // row after the buttons.
        buttonPanel.add( Box.createHorizontalGlue(), horizontalFlow + " 1 0" );
        // now the buttonpanel is ready...

        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 6, 0, 0, 0 ) );

        // Preferred widths are set by column index, so the order of these indices must match the
        // columns the model was built with.
        TableColumnModel tcm = _licenseKeyTable.getColumnModel();

        tcm.getColumn( 0 ).setPreferredWidth( 95 );
        tcm.getColumn( 1 ).setPreferredWidth( 120 );
        tcm.getColumn( 2 ).setPreferredWidth( 70 );
        tcm.getColumn( 3 ).setPreferredWidth( 60 );
        // The concurrent layout has nine columns and the plain one eight; in both, the last
        // column, which holds the validity text, gets 230 pixels.
        if ( _containsConcurrentKeys )
        {
            tcm.getColumn( 4 ).setPreferredWidth( 60 );
            tcm.getColumn( 5 ).setPreferredWidth( 100 );
            tcm.getColumn( 6 ).setPreferredWidth( 100 );
            tcm.getColumn( 7 ).setPreferredWidth( 100 );
            tcm.getColumn( 8 ).setPreferredWidth( 230 );
        }
        else
        {
            tcm.getColumn( 4 ).setPreferredWidth( 100 );
            tcm.getColumn( 5 ).setPreferredWidth( 130 );
            tcm.getColumn( 6 ).setPreferredWidth( 130 );
            tcm.getColumn( 7 ).setPreferredWidth( 230 );
        }

        final JScrollPane licenseKeyTableScrollPane = new JScrollPane( _licenseKeyTable );
        // The table's viewport starts at 880 by 150 pixels; it is the only component below added
        // with "fill fill 1 1".
        licenseKeyTableScrollPane.setPreferredSize( new Dimension( 880, 150 ) );

        String nextYConstraint = ". + 1 1 fill center 1 0";
        contentPane.add( _introductionLabel, nextYConstraint );
        contentPane.add( _tableLabel, nextYConstraint );
        contentPane.add( licenseKeyTableScrollPane, ". + 1 1 fill fill 1 1" );
        contentPane.add( buttonPanel, nextYConstraint );

        // Both labels are created without a target component, so neither moves focus to the paste
        // field.
        final JLabel newKeyLabel = SwingFactory.makeLabel( RegistrationResourceBundle.NewKeySerial, null );
        newKeyLabel.setFont( boldFont );
        final JLabel label = SwingFactory.makeLabel( RegistrationResourceBundle.AddNewKey, null );
        contentPane.add( Box.createVerticalStrut( 15 ), nextYConstraint );
        contentPane.add( newKeyLabel, nextYConstraint );
        contentPane.add( label, nextYConstraint );
        // The paste field is wrapped in a scroll pane, so long keys can be scrolled instead of
        // widening the dialog.
        contentPane.add( new JScrollPane( _addKeyField ), nextYConstraint );
        // The paste and add buttons share a sub-panel and are made the same preferred size.
        final JPanel b = new JPanel( new XTableLayout( 3, 0 ) );

        SwingUtil.makePreferSameSize( new JComponent[]
            { _pasteButton, _addKeyButton } );

        b.add( _pasteButton, "+ ." );
        b.add( _addKeyButton, "+ ." );
        contentPane.add( b, nextYConstraint );

        // Everything is added to the tab as the single content panel.
        add( contentPane );
    }

    /**
     * Duplicates are not checked, so a listener added twice is notified twice.
     */
    public void addChangeListener( ChangeListener c )
    {
        _changeListeners.add( c );
    }

    public void removeChangeListener( ChangeListener c )
    {
        _changeListeners.remove( c );
    }

    /**
     * A new ChangeEvent with this tab as source is sent to every listener in the order they were
     * added.
     */
    protected void notifyChangeListeners()
    {
        ChangeEvent event = new ChangeEvent( this );
        for ( int i = 0; i < _changeListeners.size(); i++ )
        {
            ChangeListener changeListener = (ChangeListener) _changeListeners.get( i );
            changeListener.stateChanged( event );
        }
    }

    /**
     * Looks up the edition of the running build from its short name; handleTableSelectionChanged
     * checks registrability against it.
     */
    public ProductEdition getPoseidonEdition()
    {
        String editionShort = BuildPropertiesBasic.getEditionShort();
        ProductEdition productEdition = ProductEditionImpl.get( editionShort );
        return productEdition;
    }

    /**
     * This is our renderer for the applicaitonValid-Flag.
     */
    class ApplicationValidTabTableCellRenderer extends DefaultTableCellRenderer
    {

        /**
         * Both fields are set once; the no-argument constructor takes the edition from the build
         * properties, the other takes a given short name.
         */
        private final String _editionShort;

        private final ProductEditionImpl _productEdition;

        ApplicationValidTabTableCellRenderer()
        {
            _editionShort = BuildPropertiesBasic.getEditionShort();
            _productEdition = ProductEditionImpl.get( _editionShort );
        }

        ApplicationValidTabTableCellRenderer( String edition )
        {
            _editionShort = edition;
            _productEdition = ProductEditionImpl.get( _editionShort );
        }

        public Component getTableCellRendererComponent(
                JTable table,
                Object value,
                boolean isSelected,
                boolean hasFocus,
                int rowIndex,
                int columnIndex )
        {
            // The superclass call sets colours and focus for the cell; the icon and text it set
            // are then replaced below.
            super.getTableCellRendererComponent( table, value, isSelected, hasFocus, rowIndex, columnIndex );

            // The cell value must be a LicenseKey; the returned component is this renderer,
            // configured anew for every cell.
            LicenseKey key = (LicenseKey) table.getValueAt( rowIndex, columnIndex );
            // The personalized license data for this tab's product is fetched on every render and
            // supplies the date, customer, machine and application the key is tested against.
            LicenseData poseidonLicenseData = LicenseKeys.getPersonalizedLicenseData( _application );

            final Product licenseDataApplication = poseidonLicenseData.getApplication();

            final boolean validDate = key.isValidForDate( poseidonLicenseData.getDate() );
            final boolean validUser = key.isValidForCustomer( poseidonLicenseData.getCustomer() );
            final boolean validMachine = key.isValidForMachine( poseidonLicenseData.getMachine() );

            final boolean validVersion = key.isValidForVersion( licenseDataApplication );

            final boolean validApplicationDefault = key.isValidForApplication( licenseDataApplication );

            boolean validApplication = validApplicationDefault;

            final KeyType keyType = key.getType();
            // For evaluation keys the default application check is overridden: a team-aware
            // edition only accepts floating evaluation keys, any other edition only non-floating
            // ones.
            if ( KeyType.EVALUATION.equals( keyType ) )
            {
                final boolean isFloatingEvaluationLicense = LicenseUtils.checkForConcurrentEvaluationLicense( key );
                if ( _productEdition.isTeamAware() )
                {
                    validApplication = isFloatingEvaluationLicense;
                }
                else
                {
                    validApplication = !isFloatingEvaluationLicense;
                }
            }

            final boolean isSerial = KeyType.SERIAL_NUMBER.equals( keyType );
            final boolean isConcurrent = LicenseUtils.isConcurrentLicense( key );
            // Server concurrent keys always pass the application check. Concurrent serials are
            // judged by the concurrent key they contain, and plain serials keep the default
            // result.
            if ( KeyType.SERVER_CONCURRENT.equals( keyType ) )
            {
                validApplication = true;
            }
            else if ( isSerial && isConcurrent )
            {
                final LicenseKey concurrentKey = LicenseUtils.getConcurrentKey( key );
                final String applicationName = LicenseUtils.getApplicationName( concurrentKey );

                // One fixed application name, compared ignoring case, marks a server serial that
                // passes the application check without testing it.
                final boolean isEnterpriseServerSerial = "EnterpriseEditionServer".equalsIgnoreCase( applicationName );
                if ( isEnterpriseServerSerial )
                {
                    validApplication = true;
                }
                else
                {
                    validApplication = concurrentKey.isValidForApplication( licenseDataApplication );
                }
            }

            // The icon is valid only if all five checks pass; any single failure shows the error
            // icon.
            boolean valid = validDate && validUser && validMachine && validApplication && validVersion;

            setIcon( ( valid ) ? _validIcon : _invalidIcon );

            // The first matching case wins, so the order sets priority. Example: an expired serial
            // with a wrong version shows _expiredInterimText, not the version text; an expired
            // non-serial only shows _expiredText once version and application checks pass.
            String text = _validText;
            if ( !validDate && isSerial )
            {
                text = _expiredInterimText;
            }
            else if ( !validVersion )
            {
                text = _invalidVersionText;
            }
            else if ( !validApplication )
            {
                text = _invalidEditionText;
            }
            else if ( !validDate && !isSerial )
            {
                text = _expiredText;
            }
            else if ( !validUser )
            {
                text = _invalidUserText;
            }
            else if ( !validMachine )
            {
                text = _invalidMachineText;
            }
            else if ( isSerial )
            {
                // A serial number that passes every check shows _validRegisterText instead of
                // _validText.
                text = _validRegisterText;
            }

            // When the "gw-test.edition.short" system property is set, rent, startup and
            // output-restriction details are appended to the status text.
            if ( System.getProperty( "gw-test.edition.short" ) != null )
            {
                final boolean rentLicense = LicenseUtils.isRentLicense( key );
                final boolean unlimitedRentLicense = LicenseUtils.isUnlimitedRentLicense( key );
                final long startupsLeft = LicenseUtils.getStartupsLeft( key );
                final boolean outputRestricted = LicenseUtils.isOutputRestricted( _application );
                final String unlimited = unlimitedRentLicense ? "(ul)" : "(l)";
                text += " (rl:" + rentLicense + unlimited + ", sl:" + startupsLeft + ", or:" + outputRestricted + ")";
            }
            setText( text );

            // Returning the renderer itself follows the DefaultTableCellRenderer pattern of one
            // shared component reused for every cell.
            return this;
        }
    }

    /**
     * @return Returns the addKeyField.
     */
    public JTextArea getAddKeyField()
    {
        // Gives direct access to the paste field, so its text can be set without the clipboard.
        return _addKeyField;
    }

    /**
     * @return Returns the validText.
     */
    public String getValidText()
    {
        // These getters return the localized status texts the validity renderer writes into the
        // table.
        return _validText;
    }

    /**
     * @return Returns the invalidVersionText.
     */
    public String getInvalidVersionText()
    {
        return _invalidVersionText;
    }

    /**
     * @return Returns the validRegisterText.
     */
    public String getValidRegisterText()
    {
        return _validRegisterText;
    }

    /**
     * @return Returns the invalidUserText.
     */
    public String getInvalidUserText()
    {
        return _invalidUserText;
    }

    /**
     * Gives direct access to the add button, whose listener runs addKey.
     */
    public AbstractButton getAddKeyButton()
    {
        return _addKeyButton;
    }

    public int getColumnForkeyValidRenderer()
    {
        // The index of the column using the validity renderer: 8 on concurrent tabs, 7 on the
        // others.
        return _columnForkeyValidRenderer;
    }

}
