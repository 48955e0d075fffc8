/*
 * Shows a progress and result dialog for one online registration run. The constructor builds three
 * status rows and a button, creates an ApplicationRegistrationTask with the inner listener, and
 * then shows itself. The task's numbered events move the rows from to-do to doing to done. A
 * result event records the success flag (and, on success, the final key), turns the button into a
 * close button, and may open an HTML message pane sized in a deferred pass. The button either
 * cancels the running task or, once a result exists, hides the dialog and asks the
 * RegistrationDialog parent to close. Callers read getFinalKey and registrationSuccessful after
 * the dialog is gone.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.Anvil;
import com.belvidex.anvil.kernel.ApplicationRegistrationTask;
import com.belvidex.anvil.kernel.RegistrationTask;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XDialog;
import com.belvidex.poseidon.configuration.Configuration;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.IconLoader;
import com.belvidex.swingx.BrowserLauncherHyperlinkListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.io.IOException;
import java.util.Locale;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * This is the progress / registration result dialog
 * 
 */
public class OnlineRegistrationProgressDialog extends XDialog
{

    /**
     * This is computed once, when the class loads. getDisableMessage appends a language suffix and
     * .txt to it, for example _de.txt, or only .txt for the fallback.
     */
    public static final String DISABLED_MESSAGE_BASE_URL = Anvil
        .getDisabledServerMessageBaseFilenameUrl();

    /**
     * This is only set when event 5 arrives, so it stays null after a failure or a cancel.
     */
    private LicenseKey _finalKey;
    private ApplicationRegistrationTask _registrationTask;
    private JLabel _doingLabel;
    /**
     * This becomes true in handleResult. It switches the button from cancelling the task to
     * closing the dialog.
     */
    private boolean _done;
    private boolean _registrationSucceeded;
    private JLabel _contactGwLabel = SwingFactory.makeLabel( RegistrationResourceBundle.contactGwMsg,
        null );
    private JLabel _contactRegLabel = SwingFactory.makeLabel(
        RegistrationResourceBundle.contactRegMsg, null );
    private JLabel _resultLabel = SwingFactory.makeLabel( RegistrationResourceBundle.resultMsg,
        null );
    private AbstractButton _cancelButton = SwingFactory
        .makeButton( RegistrationResourceBundle.RegistrationDialogCancel );
    private JEditorPane _msgPane = new JEditorPane();

    /**
     * These icons are shared by every instance and loaded once by the static block at the end of
     * the class. They stay null when no IconLoader is available, and labels then show no icon.
     */
    private static ImageIcon _doingIcon;
    private static ImageIcon _nullIcon;
    private static ImageIcon _doneIcon;
    private static ImageIcon _errorIcon;

    /**
     * Initializes the progress indicator icons
     */
    private static void initIcons()
    {
        IconLoader iconLoader = IconLoader.getIconLoader();
        if ( iconLoader == null )
        {
            LOGGER.debug( "Icon loader cannot be found" );
        }
        else
        {
            _doingIcon = iconLoader.get( "Right20" );
            _nullIcon = iconLoader.get( "Null20" );
            _doneIcon = iconLoader.get( "check20" );
            _errorIcon = iconLoader.get( "Error20" );
            if ( _doingIcon == null || _nullIcon == null || _doneIcon == null || _errorIcon == null )
            {
                LOGGER
                    .debug( "One of the icons is not leadable for the OnlineRegistrationProgressDialog" );
            }
        }
    }

    /**
     * Instance fields are initialized in textual order before the constructor body runs. _msgPane
     * is declared above, so the scroll pane wraps a real pane; it is only added to the layout when
     * a result carries a message.
     */
    private JScrollPane _msgScrollPane = new JScrollPane( _msgPane );

    /**
     * The owner must be a RegistrationDialog, because the close path casts getParent() to that
     * type. The two listener fields are declared further down, but as instance fields they are
     * already set when this body uses them.
     */
    public OnlineRegistrationProgressDialog( Dialog owner, String registrationKey )
    {
        super( owner, RegistrationResourceBundle.RegistrationDialogTitle, true /*
		                                                                         * modal
		                                                                         */);
        // The window's own close button is disabled, so the button wired below is the only way
        // out.
        setDefaultCloseOperation( DO_NOTHING_ON_CLOSE );

        _msgPane.setEditable( false );
        // HTML content is needed because result messages may contain links, which the hyperlink
        // listener below opens in a browser.
        _msgPane.setContentType( "text/html" );
        _msgPane.setOpaque( false );

        setLabelToDo( _contactGwLabel );
        setLabelToDo( _contactRegLabel );
        setLabelToDo( _resultLabel );

        _cancelButton.addActionListener( cancelButtonListener );

        addComponents();
        setComponentNames();

        BrowserLauncherHyperlinkListener hyperlinkListener = new BrowserLauncherHyperlinkListener(
            Services.getInstance().getConfiguration(), "services/browser" );

        _msgPane.addHyperlinkListener( hyperlinkListener );

        // The task gets registrationListener here. All later progress reaches the dialog only
        // through the events handled in that listener.
        _registrationTask = new ApplicationRegistrationTask( registrationKey,
            registrationListener );

        pack();
        setResizable( false );
        SwingUtil.centerOnScreen( this, 0.5f, 0.3f );
        // The super call passes true, commented as modal. With a modal dialog, this call returns
        // only after the dialog is hidden, so the constructor runs until the registration ends or
        // is closed.
        show();
    }

    private void setComponentNames()
    {
        setName( "RegistrationDialog" );
        _msgPane.setName( "msgPane" );
        _msgScrollPane.setName( "msgScrollPane" );
    }

    private void addComponents()
    {
        JPanel contentPanel = new JPanel( new BorderLayout() );
        contentPanel.setBorder( BorderFactory.createEmptyBorder( 8, 8, 8, 8 ) );

        // -----
        JPanel labelPanel = new JPanel( new GridLayout( 0, 1, 0, 8 ) );
        labelPanel.add( _contactGwLabel );
        labelPanel.add( _contactRegLabel );
        labelPanel.add( _resultLabel );
        labelPanel.setBorder( BorderFactory.createEmptyBorder( 0, 0, 8, 0 ) );

        // -----

        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout( new BoxLayout( buttonPanel, BoxLayout.X_AXIS ) );
        buttonPanel.setBorder( BorderFactory.createEmptyBorder( 8, 0, 8, 0 ) );

        buttonPanel.add( Box.createHorizontalGlue() );
        buttonPanel.add( _cancelButton );

        JPanel southPanel = new JPanel();
        LayoutManager layout = new BoxLayout( southPanel, BoxLayout.Y_AXIS );
        southPanel.setLayout( layout );
        southPanel.add( buttonPanel );

        // The filler keeps the dialog at least 400 wide and reserves 40 pixels of preferred height
        // in the CENTER slot. The message scroll pane later takes that slot.
        Dimension dMin = new Dimension( 400, 0 );
        Dimension dPref = new Dimension( 400, 40 );
        Component bufferComp = new Box.Filler( dMin, dPref, dPref );

        contentPanel.add( labelPanel, BorderLayout.NORTH );
        contentPanel.add( bufferComp, BorderLayout.CENTER );
        contentPanel.add( southPanel, BorderLayout.SOUTH );

        setContentPane( contentPanel );
    }

    /**
     * Gets the key retrieved from the registration server or null if errors ocurred.
     */
    public LicenseKey getFinalKey()
    {
        return _finalKey;
    }

    // -----------RegistrationTask listener

    private RegistrationTask.Listener registrationListener = new RegistrationTask.Listener()
    {
        // The int event selects the step: 1 and 2 mark the two contact rows as in progress, 4 and
        // 6 end in failure, 5 ends in success, and 7 just hides the dialog. Any other value is
        // ignored.
        public void handleRegisterEvent( RegistrationTask task, int event )
        {
            switch (event)
            {
            case 1:
                setLabelDoing( _contactGwLabel );
                break;
            case 2:
                setLabelDoing( _contactRegLabel );
                break;
            case 4:
                // Event 4 shows a message that getDisableMessage loads from a file. Event 6 shows
                // the text the task itself returned.
                handleResult( false, _resultFailedMsg, getDisableMessage( _registrationTask ) );
                break;
            case 6:
                handleResult( false, _resultFailedMsg, _registrationTask.getResultMessage() );
                break;
            case 5:
                _finalKey = _registrationTask.getFinalKey();
                // If the task's key text equals this exact string, the success result carries a
                // fixed notice about the email. Otherwise the success message pane is left closed.
                if ( _registrationTask.getFinalKeyAsString().equals( "Final key send in to email" ) )
                {
                    handleResult( true, _resultSucceededOnlineMsg,
                        "The email with final key and instructions was sent to your email!" );
                }
                else
                {
                    handleResult( true, _resultSucceededOnlineMsg, null );
                }
                break;
            case 7:
                // Just close the dialog
                hide();
                break;
            }
        }
    };

    /**
     * If the task has no locale, this returns the literal "no message". Otherwise it tries the
     * language-specific file first, then the default file. An IOException is logged and skips the
     * rest of the reading, and any null result falls back to the server configuration error text
     * with the contact URL.
     */
    private String getDisableMessage( RegistrationTask registrationTask )
    {
        Services services = Services.getInstance();
        Configuration configuration = services.getConfiguration();
        Locale locale = registrationTask.getLocale();
        if ( locale == null )
        {
            return "no message";
        }
        // The language of the task's locale names the localized message file.
        String langCode = locale.getLanguage();
        String disabledMessageLocalizedUrl = DISABLED_MESSAGE_BASE_URL + "_" + langCode + ".txt";
        String disabledMessage = null;
        try
        {
            disabledMessage = RegistrationTask.readUrl( disabledMessageLocalizedUrl, 4096 );
            // if not found, load the default message
            if ( disabledMessage == null )
            {
                String disabledMessageDefaultUrl = DISABLED_MESSAGE_BASE_URL + ".txt";
                disabledMessage = RegistrationTask.readUrl( disabledMessageDefaultUrl, 4096 );
            }
        }catch(IOException e)
        {
            LOGGER.error( "Exception was thrown!",e );
        }
        
        if ( disabledMessage == null )
        {
            disabledMessage = RegistrationTask
                .getServerConfigurationErrorText( RegistrationTask.COMPANY_CONTACT_URL );
        }
        LOGGER.debug( "[ApplicationRegistrationTask] disabledMessage: " + disabledMessage );
        return disabledMessage;
    }

    /**
     * Must only be called after the dialog is closed.
     */
    public boolean registrationSuccessful()
    {
        return _registrationSucceeded;
    }

    /**
     * The dialog is always sized by two packs. The first packs at once; the second runs later on
     * the event queue, after the HTML pane has laid out its text, and clamps the size to _maxSize.
     * For example, a packed size of 450x300 becomes 450x360, and 700x500 becomes 600x400.
     */
    private void handleResult( boolean success, String resultLabelText, String msgText )
    {
        _registrationSucceeded = success;
        _resultLabel.setText( resultLabelText );
        setLabelDone( _resultLabel, success );
        _cancelButton.setText( _closeText );
        _cancelButton.setEnabled( true );
        setDefaultButton( (JButton) _cancelButton );
        _done = true;
        if ( msgText != null )
        {
            _msgPane.setText( msgText );
            setResizable( true );

            // Adding to CENTER hands the BorderLayout slot from the filler to the scroll pane.
            getContentPane().add( _msgScrollPane, BorderLayout.CENTER );
            pack();
            SwingUtilities.invokeLater( new Runnable()
            {
                public void run()
                {
                    pack();
                    Dimension d = getSize();
                    d.width = Math.min( d.width, _maxSize.width );
                    d.height = Math.min( (int) ( d.height * 1.2 ), _maxSize.height );
                    setSize( d );
                    dispatchEvent( new ComponentEvent( OnlineRegistrationProgressDialog.this,
                        ComponentEvent.COMPONENT_RESIZED ) );
                }
            } );
        }
    }

    //----------

    private void setLabelToDo( JLabel label )
    {
        label.setEnabled( false );
        label.setIcon( _nullIcon );
        label.setForeground( Color.black );
    }

    /**
     * Before this label is marked, any other label still marked in progress is marked done with
     * success. The row is made bold by prefixing "<html><b>", for example "Contacting" becomes
     * "<html><b>Contacting".
     */
    private void setLabelDoing( JLabel label )
    {
        if ( _doingLabel != null && _doingLabel != label )
        {
            setLabelDone( _doingLabel, true );
        }
        _doingLabel = label;
        label.setIcon( _doingIcon );
        label.setEnabled( true );
        label.setText( "<html><b>" + label.getText() );
    }

    /**
     * This first removes the 9 character "<html><b>" prefix. Only the result row is bolded again,
     * so finished contact rows go back to plain text. The recursive call cannot repeat, because
     * inside it _doingLabel equals its argument.
     */
    private void setLabelDone( JLabel label, boolean success )
    {
        if ( _doingLabel != null && _doingLabel != label )
        {
            setLabelDone( _doingLabel, true );
        }
        String text = label.getText();
        if ( text.startsWith( "<html><b>" ) ) // no bold
        {
            label.setText( text.substring( 9 ) );
        }
        if ( label == _resultLabel ) // bold
        {
            label.setText( "<html><b>" + label.getText() );
        }

        label.setEnabled( true );

        label.setIcon( success ? _doneIcon : _errorIcon );
        dispatchEvent( new ComponentEvent( this, ComponentEvent.COMPONENT_RESIZED ) );
    }

    // -------------------

    private ActionListener cancelButtonListener = new ActionListener()
    {
        // Before a result arrives, this disables the button and asks the task to cancel. The
        // dialog stays open until the task reports back.
        public void actionPerformed( ActionEvent e )
        {
            if ( _done )
            {
                setVisible( false );
                ( (RegistrationDialog) getParent() ).doClose();
            }
            else
            {
                _cancelButton.setEnabled( false );
                _registrationTask.cancel();
            }
        }
    };

    // ----- Constants -----

    private static final Logger LOGGER = Logger
        .getLogger( "com.belvidex.anvil.ui.OnlineRegistrationProgressDialog" );

    /**
     * This is the upper bound for the deferred resize in handleResult, 600 wide by 400 high.
     */
    private static final Dimension _maxSize = new Dimension( 600, 400 );

    /**
     * These texts are localized once, when the class loads, and reused by every dialog instance.
     */
    private static final String _closeText = Localizer
        .localize( RegistrationResourceBundle.RegistrationDialogClose );

    private static final String _resultFailedMsg = Localizer
        .localize( RegistrationResourceBundle.resultFailedMsg );
    private static final String _resultSucceededOnlineMsg = Localizer
        .localize( RegistrationResourceBundle.resultSucceededOnlineMsg );

    /** Load the progress indicator icons. */
    static
    {
        // This block comes after LOGGER in the source, so static initialization has already set
        // the logger that initIcons uses when an icon is missing.
        initIcons();
    }

}
