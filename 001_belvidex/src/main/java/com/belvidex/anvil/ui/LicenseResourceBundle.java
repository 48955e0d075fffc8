/*
 * Declares the lookup ids for the license and registration screen texts. Each public ResourceId
 * pairs the single bundle name held in BUNDLE with a key string, so callers pass these ids rather
 * than raw strings. The static add and remove methods hand that same name to the inherited
 * registration methods. add pairs the name with this class, and remove drops it again.
 */
package com.belvidex.anvil.ui;

import com.belvidex.openapi.swingx.ResourceBundle;
import com.belvidex.openapi.swingx.ResourceId;

/**
 * There is no instance state; everything is a static constant. A lookup uses the quoted key
 * string, not the Java field name, so renaming a field leaves lookups unchanged, while editing a
 * string changes which entry is looked up.
 */
public class LicenseResourceBundle extends ResourceBundle
{
    /**
     * BUNDLE is set by a method call, so it is not a compile-time constant. Java runs static
     * initializers in textual order, so this line must stay above every ResourceId; if it were
     * moved lower, the earlier ids would be built with a null bundle name.
     */
    private static final String     BUNDLE                                     = getName( LicenseResourceBundle.class );

    //----- User Panel Resources--------------------------------------------------------------------
    public static final ResourceId UserPanelNewsletterFormatLabel              = new ResourceId( BUNDLE, "UserPanelNewsletterFormatLabel" );
    public static final ResourceId UserPanelNewsletterHTML                     = new ResourceId( BUNDLE, "UserPanelNewsletterHTML" );
    public static final ResourceId UserPanelNewsletterText                     = new ResourceId( BUNDLE, "UserPanelNewsletterText" );
    public static final ResourceId UserPanelUserInformationLabel               = new ResourceId( BUNDLE, "UserPanelUserInformationLabel" );
    /**
     * Most error ids come in pairs: a plain one and one ending in Title, built from the same stem.
     * UserPanelErrorValidEmail is the exception and has no Title partner among these constants.
     */
    public static final ResourceId UserPanelErrorChooseSalutation              = new ResourceId( BUNDLE, "UserPanelErrorChooseSalutation" );
    public static final ResourceId UserPanelErrorChooseSalutationTitle         = new ResourceId( BUNDLE, "UserPanelErrorChooseSalutationTitle" );
    public static final ResourceId UserPanelErrorEnterFirstName                = new ResourceId( BUNDLE, "UserPanelErrorEnterFirstName" );
    public static final ResourceId UserPanelErrorEnterFirstNameTitle           = new ResourceId( BUNDLE, "UserPanelErrorEnterFirstNameTitle" );
    public static final ResourceId UserPanelErrorEnterLastName                 = new ResourceId( BUNDLE, "UserPanelErrorEnterLastName" );
    public static final ResourceId UserPanelErrorEnterLastNameTitle            = new ResourceId( BUNDLE, "UserPanelErrorEnterLastNameTitle" );
    public static final ResourceId UserPanelErrorEmail                         = new ResourceId( BUNDLE, "UserPanelErrorEmail" );
    public static final ResourceId UserPanelErrorEmailTitle                    = new ResourceId( BUNDLE, "UserPanelErrorEmailTitle" );
    public static final ResourceId UserPanelErrorValidEmail                    = new ResourceId( BUNDLE, "UserPanelErrorValidEmail" );
    public static final ResourceId UserPanelErrorCountry                       = new ResourceId( BUNDLE, "UserPanelErrorCountry" );
    public static final ResourceId UserPanelErrorCountryTitle                  = new ResourceId( BUNDLE, "UserPanelErrorCountryTitle" );
    /**
     * The key UserPanel is the bare prefix shared by the other user panel ids. It must stay
     * distinct from them because every id in the class shares one bundle name.
     */
    public static final ResourceId UserPanel                                   = new ResourceId( BUNDLE, "UserPanel" );
    
    //----- Floating Products Resources--------------------------------------------------------------------
    public static final ResourceId FloatingNoLicenseTabPanelAvailble           = new ResourceId( BUNDLE, "FL_NoLicenseTabPanelAvailable" );

    /**
     * In this group and the ones that follow, each key string repeats its field name exactly.
     * These ids cover the outcomes of adding a key, such as invalid date, edition, machine or
     * user.
     */
    public static final ResourceId KeyManagerAddInvalidDate = new ResourceId(BUNDLE, "KeyManagerAddInvalidDate");
    public static final ResourceId KeyManagerAddInvalidEdition = new ResourceId(BUNDLE, "KeyManagerAddInvalidEdition");
    public static final ResourceId KeyManagerAddInvalidKey = new ResourceId(BUNDLE, "KeyManagerAddInvalidKey");
    public static final ResourceId KeyManagerAddInvalidKeyAnd = new ResourceId(BUNDLE, "KeyManagerAddInvalidKeyAnd");
    public static final ResourceId KeyManagerAddInvalidKeyTitle = new ResourceId(BUNDLE, "KeyManagerAddInvalidKeyTitle");
    public static final ResourceId KeyManagerAddInvalidMachine = new ResourceId(BUNDLE, "KeyManagerAddInvalidMachine");
    public static final ResourceId KeyManagerAddInvalidSerialNumberDate = new ResourceId(BUNDLE, "KeyManagerAddInvalidSerialNumberDate");
    public static final ResourceId KeyManagerAddInvalidUser = new ResourceId(BUNDLE, "KeyManagerAddInvalidUser");
    public static final ResourceId KeyManagerAddNoKey = new ResourceId(BUNDLE, "KeyManagerAddNoKey");
    public static final ResourceId KeyManagerFoundValidKey = new ResourceId(BUNDLE, "KeyManagerFoundValidKey");

    /**
     * LicenseResourceBundle.BUNDLE is the same static field as BUNDLE above. The qualified form
     * changes nothing about which bundle these ids point to.
     */
    public static final ResourceId KeyManagerThanksUpdate = new ResourceId(LicenseResourceBundle.BUNDLE, "KeyManagerThanksUpdate");
    public static final ResourceId KeyManagerThanksUpgrade = new ResourceId(LicenseResourceBundle.BUNDLE, "KeyManagerThanksUpgrade");
    public static final ResourceId KeyManagerWrongKeyType = new ResourceId(LicenseResourceBundle.BUNDLE, "KeyManagerWrongKeyType");

    public static final ResourceId RegisterDialogTitle = new ResourceId(LicenseResourceBundle.BUNDLE, "RegisterDialogTitle");
    public static final ResourceId UserPanelAllCountriesLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelAllCountriesLabel");
    public static final ResourceId UserPanelAnnounceCheckBox = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelAnnounceCheckBox");
    public static final ResourceId UserPanelChooseCountryLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelChooseCountryLabel");
    public static final ResourceId UserPanelChooseSalutationLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelChooseSalutationLabel");
    /**
     * The three salutation ids are separate entries, so each choice in a salutation picker can be
     * localized on its own.
     */
    public static final ResourceId UserPanelSalutationMr = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelSalutationMr");
    public static final ResourceId UserPanelSalutationMrs = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelSalutationMrs");
    public static final ResourceId UserPanelSalutationMs = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelSalutationMs");
    public static final ResourceId UserPanelCompanyLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelCompanyLabel");
    public static final ResourceId UserPanelCountryLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelCountryLabel");
    public static final ResourceId UserPanelEmailLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelEmailLabel");
    public static final ResourceId UserPanelFirstNameLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelFirstNameLabel");
    public static final ResourceId UserPanelInfoLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelInfoLabel");
    public static final ResourceId UserPanelLastNameLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelLastNameLabel");
    public static final ResourceId UserPanelOkButton = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelOkButton");
    public static final ResourceId UserPanelPrivacyPolicy = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelPrivacyPolicy");
    public static final ResourceId UserPanelSalutationLabel = new ResourceId(LicenseResourceBundle.BUNDLE, "UserPanelSalutationLabel");

    //----- Floating --------------------------------------------------------------------------------------------------
    public static final ResourceId FloatingReturnLeaseLicense   				= new ResourceId( BUNDLE,"FL_ReturnLeaseLicense"	);
    public static final ResourceId FloatingLeaseLicenseExpirationDate           = new ResourceId( BUNDLE, "FL_LeaseLicenseExpirationDate" );
    
    /**
     * KeyVersionTooLow and KeyVersionTooHigh are separate keys for the two directions of a version
     * mismatch.
     */
    public static final ResourceId KeyVersionTooLow = new ResourceId(LicenseResourceBundle.BUNDLE, "KeyVersionTooLow");
    public static final ResourceId KeyVersionTooHigh = new ResourceId(LicenseResourceBundle.BUNDLE, "KeyVersionTooHigh");

    /**
     * ErrorDialogTitle and ErrorDialogMessage share the same bundle name as every other id in this
     * class.
     */
    public static final ResourceId ErrorDialogTitle = new ResourceId(LicenseResourceBundle.BUNDLE, "ErrorDialogTitle");
    public static final ResourceId ErrorDialogMessage = new ResourceId(LicenseResourceBundle.BUNDLE, "ErrorDialogMessage");

    /**
     * This passes BUNDLE together with this class to the inherited add. The name is the same one
     * embedded in every ResourceId above, which is what ties the ids to this class's resources.
     */
    public static void add()
    {    
        add( BUNDLE, LicenseResourceBundle.class );
    }

    /**
     * This undoes add by passing only the name. It has to be the same BUNDLE value that add
     * registered.
     */
    public static void remove()
    {
        remove( BUNDLE );
    }
}
