/*
 * Extends LicenseChecker with the dialog-based steps of the license check. When no valid
 * application key is present, it first runs automatic registration, then opens a modal
 * LicenseManagerDialog. Subclasses must implement addTabToLicenseManagerDialog, which is called on
 * every dialog before it is shown. The boolean result of each check is recomputed after the dialog
 * closes.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.utils.AutomaticRegistrationManager;
import com.belvidex.locksmith.client.LicenseChecker;
import com.belvidex.poseidon.util.Utils;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.util.Collections;

/**
 * Uses the inherited _instance, _keyManager, _poseidonProduct and _guiMode fields.
 */
public abstract class UiLicenseChecker extends LicenseChecker
{
    protected UiLicenseChecker(boolean guiMode, KeyManager keyManager,
        ProductImpl poseidonProduct)
    {
        super(guiMode, keyManager, poseidonProduct);
    }

    /**
     * Shows a modal dialog over the given owner. It runs no automatic registration, does not
     * dispose the dialog and returns nothing.
     */
    public void showKeymanager(Frame owner)
    {
        boolean modal = true;
        LicenseManagerDialog dialog = new LicenseManagerDialog(owner, false, _instance,
            modal, _keyManager, _poseidonProduct);
        addTabToLicenseManagerDialog(dialog);
        dialog.show();
    }

    /**
     * Called before each show, so the subclass can add its tab to the dialog.
     */
    abstract public void addTabToLicenseManagerDialog(LicenseManagerDialog dialog);

    public boolean openLicenseManagerDialog()
    {
        return openLicenseManagerDialog(_keyManager);
    }

    /**
     * Runs automatic registration only when no valid key exists. It then always shows the dialog
     * and reports key validity afterwards.
     */
    protected boolean openLicenseManagerDialog(KeyManager keyManager)
    {
        boolean validApplicationKey = hasValidApplicationKey(_poseidonProduct);

        //start the automatic registration only when no valid key could be found
        if (!validApplicationKey)
        {
            AutomaticRegistrationManager autoManager = new AutomaticRegistrationManager(
                keyManager, _poseidonProduct);
            autoManager.startAutomaticRegistration(Collections.EMPTY_LIST);
        }

        final boolean modal = true;
        LicenseManagerDialog dialog = new LicenseManagerDialog(null, false, _instance,
            modal, keyManager, _poseidonProduct);
        addTabToLicenseManagerDialog(dialog);

        checkLicenseKeys(dialog);
        return hasValidApplicationKey(_poseidonProduct);
    }

    /**
     * With no valid key or any stored serial number, shows the dialog in GUI mode. In non-GUI mode
     * it returns right after the registration attempt.
     */
    protected boolean openLicenseManagerDialogIfNecessary(KeyManager keyManager)
    {
        boolean hasAServialNumber = keyManager.hasAnySerialNumber();

        boolean validApplicationKey = hasValidApplicationKey(_poseidonProduct);

        //start the automatic registration only when no valid key could be found
        if (!validApplicationKey)
        {
            AutomaticRegistrationManager autoManager = new AutomaticRegistrationManager(
                keyManager, _poseidonProduct);
            autoManager.startAutomaticRegistration(Collections.EMPTY_LIST);
            validApplicationKey = hasValidApplicationKey(_poseidonProduct);
        }

        if (!_guiMode)
            return hasValidApplicationKey(_poseidonProduct);

        if (!validApplicationKey || hasAServialNumber)
        {
            final boolean modal = true;
            LicenseManagerDialog dialog = new LicenseManagerDialog(null, false, _instance,
                modal, keyManager, _poseidonProduct);
            addTabToLicenseManagerDialog(dialog);

            checkLicenseKeys(dialog);
        }

        return hasValidApplicationKey(_poseidonProduct);
    }

    /**
     * Shows, then disposes. A HeadlessException becomes an IllegalStateException.
     */
    public void checkLicenseKeys(LicenseManagerDialog licenseManagerDialog)
    {
        try
        {
            Utils.setupWebstartDesktopIntegrationFix();
            licenseManagerDialog.show();
            Utils.shutdownWebstartDesktopIntegrationFix();
            licenseManagerDialog.dispose();

            if (licenseManagerDialog.wasCanceled())
            {
                // user canceled the dialog, do nothing
            }
        } catch (HeadlessException he)
        {
            throw new IllegalStateException("Trying to open a JFrame while in headless state...");
        }
    }
}
