/*
 * Runs a modal registration wizard as a sequence of panels, and yields a final license key when
 * the last panel produces one. The panels are kept twice, once in the _panels list and once as
 * cards in _wizardPanel, in the same order. Navigation moves the list index and the CardLayout one
 * step together. doNext asks the active panel for a WizardExchangeObject, and a null result keeps
 * the wizard where it is. After the last panel, the key carried by that object closes the dialog.
 * checkForMissingKeys drives the dialog for each qualifying serial number and swaps the key it
 * returns into the KeyManager.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.RegistrationWizardPanel;
import com.belvidex.anvil.kernel.WizardExchangeObject;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.openapi.swingx.ComponentResources;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.openapi.swingx.SwingFactory;
import com.belvidex.openapi.swingx.SwingUtil;
import com.belvidex.openapi.swingx.XDialog;
import com.belvidex.openapi.swingx.XTableLayout;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Product;

import java.awt.CardLayout;
import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.apache.log4j.Logger;

/**
 * The registration wizard dialog. It steps through an optional update key panel (for update or upgrade keys), the
 * user info panel and the registration panel.
 */

public class RegistrationDialog extends XDialog
{
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.anvil.ui.RegistrationDialog");

    private JPanel _buttonPanel;

    private final AbstractButton _previousButton;
    private final AbstractButton _nextButton;
    private final AbstractButton _closeButton;

    /**
     * Set only when doNext runs past the last panel. It stays null when the user cancels or closes
     * with Escape.
     */
    private LicenseKey _finalKey;

    /**
     * Order must match the order of cards in _wizardPanel, because doNext and doPrevious move the
     * CardLayout by exactly one card per index step.
     */
    List<RegistrationWizardPanel> _panels;

    /**
     * Index into _panels of the panel currently shown. Between calls it stays within 0 and
     * _panels.size() - 1.
     */
    private int _activePanelIndex;

    private JPanel _wizardPanel;

    public RegistrationDialog(Dialog owner, LicenseKey keyToRegister, Product application)
    {
        super(owner, RegistrationResourceBundle.registrationDialog_titleText, true);

        String name = ComponentResources.retrieveName(RegistrationResourceBundle.registrationDialog);
        setName(name);

        RegistrationPanel registrationPanel = new RegistrationPanel(this, keyToRegister, application);

        UserInfoPanel userInfoPanel = new UserInfoPanel();

        _panels = CollectionFactory.createArrayList();

        // The update key step is added only for update or upgrade keys, so the wizard has either
        // two or three panels.
        boolean withUpdateKeyPanel = LicenseUtils.isUpdateOrUpgradeKey(keyToRegister);

        UpdateKeyPanel updateKeyPanel = null;
        if (withUpdateKeyPanel)
        {
            updateKeyPanel = new UpdateKeyPanel(owner, keyToRegister);
            _panels.add(updateKeyPanel);
        }

        _panels.add(userInfoPanel);

        _panels.add(registrationPanel);

        /* add buttons */
        _buttonPanel = new JPanel(new XTableLayout(3, 0));

        /* add Previous button */
        _previousButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogPreviousButton);
        _buttonPanel.add(_previousButton, "+ .");

        _previousButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doPrevious();
            }
        });

        /* add Next button */
        _nextButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogNextButton);
        _buttonPanel.add(_nextButton, "+ .");
        _buttonPanel.add(Box.createHorizontalGlue(), "+ . 1 1 fill center 1 0");

        _nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doNext();
            }
        });

        // Enter triggers Next, which on the last panel acts as Finish.
        this.setDefaultButton((JButton) _nextButton);

        /* add close button */
        _closeButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogCancelButton);
        _buttonPanel.add(_closeButton, "+ .");

        // One listener is used for both the Close button and the Escape key, so both paths only
        // dispose the dialog.
        ActionListener closeListener = new ActionListener() {
            public void actionPerformed(ActionEvent e)
            {
                doClose();
            }
        };
        _closeButton.addActionListener(closeListener);

        /* Not shown; only used so the buttons are sized to fit the finish text as well. */
        AbstractButton finishButton = SwingFactory.makeButton(RegistrationResourceBundle.registrationDialogFinish);
        
        
        // updateEnabledStatus switches Next between the next and finish texts, so sizing every
        // button to the widest text keeps the row from changing width.
        SwingUtil.makePreferSameSize(new JComponent[] {_previousButton, _nextButton, finishButton, _closeButton });

        /* **************** Layout Panel *********************************** */
        JPanel contentPane = new JPanel(new XTableLayout(5, 5));
        contentPane.setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        _wizardPanel = new JPanel(new CardLayout());


        // Cards are added in the same order as _panels, which keeps the index and the card
        // position in step.
        if (withUpdateKeyPanel)
        {
            _wizardPanel.add(updateKeyPanel, updateKeyPanel.getName());
        }

        _wizardPanel.add(userInfoPanel, userInfoPanel.getName());

        _wizardPanel.add(registrationPanel, registrationPanel.getName());

        contentPane.add(_wizardPanel, "0 0 1 1 fill fill 1 0");
        contentPane.add(_buttonPanel, "0 1 1 1 fill bottom 1 1");

        setContentPane(contentPane);

        // At index 0 Previous starts disabled. Because there are always at least two panels, Next
        // starts with its next text.
        updateEnabledStatus();
        getRootPane().registerKeyboardAction(closeListener,
                KeyStroke.getKeyStroke(java.awt.event.KeyEvent.VK_ESCAPE, 0), JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack();
        setResizable(true);

        SwingUtil.centerOnScreen(this, 0.5f, 0.6f);
    }

    /**
     * Offers registration for each serial number that is valid for the given product and replaces it by the resulting
     * key.
     */
    public static void checkForMissingKeys(LicenseManagerDialog keyDialog, KeyManager keyManager, Product product)
    {
        // Only keys of type SERIAL_NUMBER that are valid for the product start a registration.
        // Other keys are passed over.
        int keyCount = keyManager.size();

        for (int keyIndex = 0; keyIndex < keyCount; keyIndex++)
        {
            LicenseKey key = keyManager.getKey(keyIndex);

            LicenseKey serialNumber = null;

            if (key.getType() == KeyType.SERIAL_NUMBER)
            {
                serialNumber = (LicenseKey) key;
            }

            if (serialNumber != null && serialNumber.isValidForApplication(product))
            {
                // Once the key dialog is no longer visible, the method returns and skips all
                // remaining keys.
                if (!keyDialog.isVisible())
                {
                    return;
                }

                /* This is a serial number registration. */
                RegistrationDialog dialog = new RegistrationDialog(keyDialog, key, product);
                dialog.show();
                // hasFinalKey is checked as soon as show returns, so a cancelled wizard leaves the
                // serial number untouched.
                if (dialog.hasFinalKey()) 
                {
                    LicenseKey finalKey = dialog.getFinalKey();
                    try
                    {
                        // The new key is added before the serial number is removed. If addKey
                        // throws, removeKey is skipped and the serial number stays in the manager.
                        // Either exception is only logged.
                        keyManager.addKey(finalKey);
                        keyManager.removeKey(key);
                    }
                    catch (LicenseException e)
                    {
                        LOGGER.error(e);
                    }
                    catch (IOException e)
                    {
                        LOGGER.error(e);
                    }
                }
            }
        }
    }
    
    
    public boolean hasFinalKey()
    {
        return _finalKey != null;
    }
    
    public LicenseKey getFinalKey()
    {
        return _finalKey;
    }

    /**
     * Disposes without touching _finalKey, so a cancel leaves hasFinalKey false.
     */
    public void doClose()
    {
        dispose();
    }

    /**
     * Going back calls neither doNext nor doInit on any panel. The earlier panel reappears with
     * whatever it already held.
     */
    private void doPrevious()
    {
        if (_activePanelIndex <= 0)
        {
            /* Button should not be active. */
            return;
        }

        RegistrationWizardPanel activeWizardPanel = _panels.get(_activePanelIndex);

        RegistrationWizardPanel previousWizardPanel = _panels.get(--_activePanelIndex);

        if (activeWizardPanel != previousWizardPanel)
        {
            CardLayout cardLayout = (CardLayout) _wizardPanel.getLayout();
            cardLayout.previous(_wizardPanel);
        }

        updateEnabledStatus();
    }

    /**
     * Example with three panels at index 2. The registration panel returns an object, and
     * ++_activePanelIndex gives 3, which is at least the size of 3. That object's key becomes
     * _finalKey. A non-null key disposes the dialog. A null key sets the index back to 2, so the
     * next panel is the active one, which gets no init and no card move, and the user stays on the
     * last page.
     */
    private void doNext()
    {
        RegistrationWizardPanel activeWizardPanel = _panels.get(_activePanelIndex);
        WizardExchangeObject wizardExchangeObject = activeWizardPanel.doNext();

        if (wizardExchangeObject == null)
        {
            /* Wizard must not go on. */
            return;
        }

        if (++_activePanelIndex >= _panels.size())
        {
            /* Wizard is finished. */
            _finalKey = wizardExchangeObject.getLicenseKey();
            LicenseKey licenseKey = _finalKey;

            if (licenseKey != null)
            {
                dispose();
                return;
            }
            
            _activePanelIndex--;
        }

        RegistrationWizardPanel nextWizardPanel = _panels.get(_activePanelIndex);

        // Exceptions from doInit are only logged, and the card still advances to the next panel.
        try
        {
            if (activeWizardPanel != nextWizardPanel)
            {
                /* Step to the next WizardPanel, init it. */
                nextWizardPanel.doInit(wizardExchangeObject);
            }
        }
        catch (Exception e)
        {
            LOGGER.error(e);
        }

        if (activeWizardPanel != nextWizardPanel)
        {
            CardLayout cardLayout = (CardLayout) _wizardPanel.getLayout();
            cardLayout.next(_wizardPanel);
        }

        updateEnabledStatus();
    }

    /**
     * With three panels, index 0 disables Previous, and index 2 (size - 1) labels Next with the
     * finish text. Every other index shows the next text.
     */
    private void updateEnabledStatus()
    {
        boolean notFirstPanel = (_activePanelIndex) > 0;
        _previousButton.setEnabled(notFirstPanel);

        if (_activePanelIndex >= (_panels.size() - 1))
        {
            String finishText = Localizer.localize(RegistrationResourceBundle.registrationDialogFinish);
            _nextButton.setText(finishText);
        }
        else
        {
            String nextText = Localizer.localize(RegistrationResourceBundle.registrationDialogNextButton);
            _nextButton.setText(nextText);
        }

        repaint();
    }
}
