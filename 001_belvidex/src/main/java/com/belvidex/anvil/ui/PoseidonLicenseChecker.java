/*
 * Builds the license checker that answers licensing questions through a KeyManager and a fixed
 * ProductImpl, and supplies the key manager tab for the license manager dialog. The query methods
 * delegate to the _keyManager field that the superclass holds. create and main prepare things in
 * the same order. They register both resource bundles, load the service configuration, build the
 * product, obtain a PoseidonKeyManager, and then construct the checker. main then also shows the
 * key manager on a temporary frame.
 */
package com.belvidex.anvil.ui;

import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.PoseidonKeyManager;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseException;
import com.belvidex.openapi.swingx.Localizer;
import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.configuration.Services;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.poseidon.util.Utils;

import java.util.Locale;

import javax.swing.JDialog;
import javax.swing.JFrame;

import org.apache.log4j.Logger;

public class PoseidonLicenseChecker extends UiLicenseChecker
{
    private static final Logger LOGGER = Logger.getLogger("com.belvidex.poseidon.license.PoseidonLicenseChecker");

    public PoseidonLicenseChecker(KeyManager keyManager, ProductImpl product) throws LicenseException
    {
        super(true, keyManager, product);
    }

    /**
     * Returns true unconditionally, so callers always treat licensing as checked while the program
     * runs.
     */
    public boolean licensedAtRuntime()
    {
        return true;
    }

    /**
     * Scans the evaluation keys in order and stops at the first one valid for the module data.
     * With no evaluation keys the loop does not run and the result is false.
     */
    public boolean runsAsEvaluation(LicenseData moduleLicenseData)
    {
        boolean result = false;
        LicenseKey[] keys = _keyManager.getEvaluationKeys();
        for (int i = 0; i < keys.length; i++)
        {
            LicenseKey key = keys[i];
            result = key.isValidFor(moduleLicenseData);

            if (result)
            {
                break;
            }
        }

        return result;
    }

    public KeyManager getKeyManager()
    {
        return _keyManager;
    }

    public boolean isLicensed(LicenseData licenseData)
    {
        return _keyManager.isLicensed(licenseData);
    }

    /**
     * Delegates to the superclass, which decides whether the license manager dialog has to be
     * opened for the current keys.
     */
    public boolean checkLicenseKeys() throws LicenseException
    {
        return openLicenseManagerDialogIfNecessary(_keyManager);
    }

    /**
     * The tab is registered as a change listener on the dialog before it is added, so the dialog
     * hears about key changes made in that tab.
     */
    public void addTabToLicenseManagerDialog(LicenseManagerDialog licenseManagerDialog)
    {
        KeyManagerTabStandalone keyManagerTab = new KeyManagerTabStandalone(licenseManagerDialog, _keyManager, _guiMode);
        keyManagerTab.addChangeListener(licenseManagerDialog);
        licenseManagerDialog.addTab(keyManagerTab);
    }

    /**
     * Tab variant that always describes the product from createPoseidonProduct and uses the
     * registration bundle texts for its intro label and title.
     */
    public class KeyManagerTabStandalone extends KeyManagerTab
    {
        public KeyManagerTabStandalone(JDialog owner, KeyManager keyManager, boolean withGui)
        {
            super(owner, keyManager, withGui, createPoseidonProduct(), false,
                    RegistrationResourceBundle.KeyManagerTabIntroductionLabel, RegistrationResourceBundle.KeyManagerTab);
        }
    }

    /**
     * Standalone entry point that only shows the key manager window.
     */
    public static void main(String[] args) throws LicenseException
    {
        JFrame myFrame = new JFrame();
        // The bundles are registered before any dialog is built, so their localized texts resolve
        // when components are created.
        RegistrationResourceBundle.add();
        LicenseResourceBundle.add();
        Services.getInstance().getConfiguration();
        
        myFrame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);

        ProductImpl product = createPoseidonProduct();
        // Keys are looked up under the "PE" config directory and the directory the class was
        // installed from.
        PoseidonKeyManager keyManager = PoseidonKeyManager.get(Utils.getConfigDir("PE"), CommonUtils
                .getInstallationDirectory(PoseidonLicenseChecker.class).getAbsolutePath(), product);
        PoseidonLicenseChecker poseidonLicenseChecker = new PoseidonLicenseChecker(keyManager, product);
        poseidonLicenseChecker.showKeymanager(myFrame);
        // the dialog is modal: once it is closed, the program ends with its owner frame
        myFrame.dispose();
    }

    /**
     * Builds a checker without showing any UI. It forces the English locale first, and it reads
     * keys from the "CE" config directory.
     */
    public static PoseidonLicenseChecker create() throws LicenseException
    {
        Localizer.getInstance().setLocale(Locale.ENGLISH);
        RegistrationResourceBundle.add();
        LicenseResourceBundle.add();
        Services.getInstance().getConfiguration();
        
        ProductImpl product = createPoseidonProduct();
        PoseidonKeyManager keyManager = PoseidonKeyManager.get(Utils.getConfigDir("CE"), CommonUtils
                .getInstallationDirectory(PoseidonLicenseChecker.class).getAbsolutePath(), product);
        PoseidonLicenseChecker poseidonLicenseChecker = new PoseidonLicenseChecker(keyManager, product);
        return poseidonLicenseChecker;
    }

    /**
     * Each call returns a new product object with the "CE" edition, so the checker and each tab
     * hold separate but equal descriptions.
     */
    private static ProductImpl createPoseidonProduct()
    {
        ProductVersion version = ProductVersion.createProductVersion(8, 0, 0, "");
        ProductImpl product = new ProductImpl("Poseidon", ProductEditionImpl.get("CE"), version);
        return product;
    }

}
