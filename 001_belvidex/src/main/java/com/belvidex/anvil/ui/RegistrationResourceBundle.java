/*
 * Defines one ResourceId constant per localized text used by the registration and license dialogs.
 * Each constant pairs the shared bundle name with one lookup key string. Code elsewhere refers to
 * these fields instead of repeating literal keys. The bundle name is computed once from this class
 * and read by every constant. add() and remove() register and unregister the bundle with the
 * ResourceBundle base class under that same name, so a removal matches the earlier registration.
 */
package com.belvidex.anvil.ui;

import com.belvidex.openapi.swingx.ResourceBundle;
import com.belvidex.openapi.swingx.ResourceId;

/**
 * Holds only static state: the bundle name and the ids built from it. No instance fields or
 * instance methods are declared here, so the subclass relationship is used only for the inherited
 * static helpers getName, add and remove.
 */
public class RegistrationResourceBundle extends ResourceBundle
{
    /**
     * Must stay above every ResourceId field. Static initializers run in textual order, and the
     * compiler rejects a forward reference to BUNDLE from an earlier initializer. The value comes
     * from ResourceBundle.getName applied to this class, so moving or renaming the class changes
     * the name that add() and remove() use.
     */
    private static final String BUNDLE = ResourceBundle.getName(RegistrationResourceBundle.class);

    /**
     * For most constants the key string is spelled exactly like the field name, so this field
     * looks up "FL_ConnectedWithValidLicense". Renaming a field does not change its key. If the
     * key in the resource data changes, the string literal must be edited as well.
     */
    public static final ResourceId FL_ConnectedWithValidLicense
        = new ResourceId(BUNDLE, "FL_ConnectedWithValidLicense");
        
    public static final ResourceId FL_OfflineWithValidConcurrentLicense
        = new ResourceId(BUNDLE, "FL_OfflineWithValidConcurrentLicense");
        
    public static final ResourceId FL_DifferentSoftwareVersion
        = new ResourceId(BUNDLE, "FL_DifferentSoftwareVersion");
        
    public static final ResourceId FL_ConnectedButNoValidLicense
        = new ResourceId(BUNDLE, "FL_ConnectedButNoValidLicense");
        
    public static final ResourceId FL_ConnectionFailed
        = new ResourceId(BUNDLE, "FL_ConnectionFailed");
        
    public static final ResourceId FL_MalformedURL
        = new ResourceId(BUNDLE, "FL_MalformedURL");
    
    public static final ResourceId FL_NotBound
        = new ResourceId(BUNDLE, "FL_NotBound");
        
    public static final ResourceId FL_WrongPoseidonVersion
        = new ResourceId(BUNDLE, "FL_WrongPoseidonVersion");
        
    public static final ResourceId FL_NotReachable
        = new ResourceId(BUNDLE, "FL_NotReachable");
        
    public static final ResourceId FL_OfflineConcurrentLicenseError
        = new ResourceId(BUNDLE, "FL_OfflineConcurrentLicenseError");
    
    /**
     * Key spellings are case-sensitive and are kept exactly as the field names: this one starts
     * lowercase while the FL_ entries above start with an uppercase prefix.
     */
    public static final ResourceId invalidConcurrentSerial
        = new ResourceId(BUNDLE, "invalidConcurrentSerial");

    public static final ResourceId invalidSerial
        = new ResourceId(BUNDLE, "invalidSerial");

    /**
     * The registrationDialog-prefixed keys run from here to registrationDialogOpenBrowser. Entries
     * with a Title suffix, such as registrationDialogErrorLaunchingBrowserTitle, are separate keys
     * from their message counterparts, so each text of a message and title pair is looked up on
     * its own.
     */
    public static final ResourceId registrationDialogHeaderLabel
        = new ResourceId(BUNDLE, "registrationDialogHeaderLabel");

    public static final ResourceId registrationDialogHeaderLabelRegistrationData
        = new ResourceId(BUNDLE, "registrationDialogHeaderLabelRegistrationData");

    public static final ResourceId registrationDialogOnlineRadioButton
        = new ResourceId(BUNDLE, "registrationDialogOnlineRadioButton");

    public static final ResourceId registrationDialogWebRadioButton
        = new ResourceId(BUNDLE, "registrationDialogWebRadioButton");

    public static final ResourceId registrationDialogWebDescription
        = new ResourceId(BUNDLE, "registrationDialogWebDescription");

    public static final ResourceId registrationDialogCopyButton
        = new ResourceId(BUNDLE, "registrationDialogCopyButton");

    public static final ResourceId registrationDialogPreviousButton
        = new ResourceId(BUNDLE, "registrationDialogPreviousButton");

    public static final ResourceId registrationDialogNextButton
        = new ResourceId(BUNDLE, "registrationDialogNextButton");

    public static final ResourceId registrationDialogCancelButton
        = new ResourceId(BUNDLE, "registrationDialogCancelButton");

    public static final ResourceId registrationDialogErrorLaunchingBrowser
		= new ResourceId(BUNDLE, "registrationDialogErrorLaunchingBrowser");

    public static final ResourceId registrationDialogErrorLaunchingBrowserTitle
        = new ResourceId(BUNDLE, "registrationDialogErrorLaunchingBrowserTitle");

    public static final ResourceId registrationDialogFinish
        = new ResourceId(BUNDLE, "registrationDialogFinish");
    
	public static final ResourceId registrationDialogOpenBrowser
	    = new ResourceId(BUNDLE, "registrationDialogOpenBrowser");
    
    /**
     * The updateKey-prefixed ids start here. Further updateKey entries, updateKeySelectSomething
     * and updateKeyNoKeyFound, are declared near the end of the class. A search for this prefix
     * must cover both places.
     */
    public static final ResourceId updateKeyWellKnownPositionsCheckBox
        = new ResourceId(BUNDLE, "updateKeyWellKnownPositionsCheckBox");

    public static final ResourceId updateKeySearchInDirCheckBox
        = new ResourceId(BUNDLE, "updateKeySearchInDirCheckBox");

    public static final ResourceId updateKeyProvideUpKeyCheckBox
        = new ResourceId(BUNDLE, "updateKeyProvideUpKeyCheckBox");

    public static final ResourceId updateKeyChooseDirButton
        = new ResourceId(BUNDLE, "updateKeyChooseDirButton");

    public static final ResourceId updateKeyIntroductionLabel
        = new ResourceId(BUNDLE, "updateKeyIntroductionLabel");

    public static final ResourceId updateKeyChooseDirTitle
        = new ResourceId(BUNDLE, "updateKeyChooseDirTitle");

    public static final ResourceId updateKeyErrorOpenFileLocation
        = new ResourceId(BUNDLE, "updateKeyErrorOpenFileLocation");
    
    /**
     * The differing indentation on this and a few other initializers has no effect. Each line
     * still builds an ordinary ResourceId from BUNDLE and a key.
     */
    public static final ResourceId updateKeyErrorOpenFileLocationTitle
		= new ResourceId(BUNDLE, "updateKeyErrorOpenFileLocationTitle");
    
    public static final ResourceId updateKeyErrorOpenFileLocationSystemMessage
    	= new ResourceId(BUNDLE, "updateKeyErrorOpenFileLocationSystemMessage");

    public static final ResourceId updateKeyPanel
        = new ResourceId(BUNDLE, "updateKeyPanel");
    
    public static final ResourceId updateKeyNoKeyFoundTitle
    	= new ResourceId(BUNDLE, "updateKeyNoKeyFoundTitle");
    
    /**
     * Ids ending in _mnemonic have keys of their own, apart from the matching text keys. For
     * example, Close and Close_mnemonic resolve through two different keys, so changing one entry
     * in the resource data does not change the other.
     */
    public static final ResourceId addKeyButtonText_mnemonic
    	= new ResourceId(BUNDLE, "addKeyButtonText_mnemonic");

    /**
     * From here the fields mostly follow alphabetical order of their names, case-insensitively.
     * They are still independent constants, and their order carries no meaning beyond the BUNDLE
     * rule above.
     */
    public static final ResourceId AddLicenseKey
        = new ResourceId(BUNDLE, "AddLicenseKey");
    
    public static final ResourceId AddNewKey
        = new ResourceId(BUNDLE, "AddNewKey");

    public static final ResourceId availableInCommercialVersions_InfoMsg 
        = new ResourceId(BUNDLE, "availableInCommercialVersions_InfoMsg");

    public static final ResourceId ButtonBuy
        = new ResourceId(BUNDLE, "ButtonBuy");

    public static final ResourceId ButtonEvaluate
        = new ResourceId(BUNDLE, "ButtonEvaluate");

    /**
     * Close and Close_mnemonic are consecutive, but the other _mnemonic ids are not placed beside
     * a text key of the same stem. Use the key string, not the field position, to find a pairing.
     */
    public static final ResourceId Close
        = new ResourceId(BUNDLE, "Close");
    
    public static final ResourceId Close_mnemonic
        = new ResourceId(BUNDLE, "Close_mnemonic");

    public static final ResourceId contactGwMsg
        = new ResourceId(BUNDLE, "contactGwMsg");

    public static final ResourceId contactRegMsg
        = new ResourceId(BUNDLE, "contactRegMsg");

    public static final ResourceId disablePlugins
        = new ResourceId(BUNDLE, "disablePlugins");

    public static final ResourceId disablePluginsTitle
        = new ResourceId(BUNDLE, "disablePluginsTitle");

    public static final ResourceId Editions
        = new ResourceId(BUNDLE, "Editions");

    public static final ResourceId enablePlugins
        = new ResourceId(BUNDLE, "enablePlugins");

    public static final ResourceId enablePluginsTitle
        = new ResourceId(BUNDLE, "enablePluginsTitle");

    public static final ResourceId ExitPoseidon
        = new ResourceId(BUNDLE, "ExitPoseidon");

    public static final ResourceId expiredInterimText
        = new ResourceId(BUNDLE, "expiredInterimText");

    public static final ResourceId expiredText
        = new ResourceId(BUNDLE, "expiredText");

    public static final ResourceId FeatureNotAvailable
        = new ResourceId(BUNDLE, "FeatureNotAvailable");
    
    public static final ResourceId FL_EvaluationPeriodNote
		= new ResourceId(BUNDLE, "FL_EvaluationPeriodNote");
    
    public static final ResourceId FL_FloatingLicenseCount
		= new ResourceId(BUNDLE, "FL_FloatingLicenseCount");

    public static final ResourceId FL_Label_ConnectionOutput
        = new ResourceId(BUNDLE, "FL_Label_ConnectionOutput");

    public static final ResourceId FL_Label_Info
        = new ResourceId(BUNDLE, "FL_Label_Info");

    public static final ResourceId FL_label_ServerAddress
        = new ResourceId(BUNDLE, "FL_label_ServerAddress");

    public static final ResourceId FL_label_ServerPort
        = new ResourceId(BUNDLE, "FL_label_ServerPort");

    public static final ResourceId FL_ServerConnect
        = new ResourceId(BUNDLE, "FL_ServerConnect");

    public static final ResourceId FL_processing
        = new ResourceId(BUNDLE, "FL_processing");

    public static final ResourceId FloatingLicense
        = new ResourceId(BUNDLE, "FloatingLicense");

    public static final ResourceId invalidEditionText
        = new ResourceId(BUNDLE, "invalidEditionText");

    public static final ResourceId invalidVersionText
        = new ResourceId(BUNDLE, "invalidVersionText");
    
    /**
     * This title and message pair is the reverse of the usual order here, with the message
     * declared first. Declaration order does not matter for lookups.
     */
    public static final ResourceId InvalidFloatingLicenseDialogMessage
		= new ResourceId(BUNDLE, "InvalidFloatingLicenseDialogMessage");
		
	public static final ResourceId InvalidFloatingLicenseDialogTitle
		= new ResourceId(BUNDLE, "InvalidFloatingLicenseDialogTitle");

    public static final ResourceId invalidMachineText
        = new ResourceId(BUNDLE, "invalidMachineText");

    public static final ResourceId invalidUserText
        = new ResourceId(BUNDLE, "invalidUserText");

    public static final ResourceId IsValid
        = new ResourceId(BUNDLE, "IsValid");

    public static final ResourceId License
        = new ResourceId(BUNDLE, "License");

    public static final ResourceId LicenseTableLabel
        = new ResourceId(BUNDLE, "LicenseTableLabel");
    
    public static final ResourceId LicenseTableLabel_mnemonic
        = new ResourceId(BUNDLE, "LicenseTableLabel_mnemonic");

    public static final ResourceId missingPlugins
        = new ResourceId(BUNDLE, "missingPlugins");

    public static final ResourceId msgNoValidLicense
        = new ResourceId(BUNDLE, "msgNoValidLicense");

    public static final ResourceId NewKeySerial
        = new ResourceId(BUNDLE, "NewKeySerial");

    public static final ResourceId OpenLicenseManager
        = new ResourceId(BUNDLE, "OpenLicenseManager");

    public static final ResourceId OpenRegistrationDialog
        = new ResourceId(BUNDLE, "OpenRegistrationDialog");

    public static final ResourceId PasteFromClipboard
        = new ResourceId(BUNDLE, "PasteFromClipboard");

    public static final ResourceId pluginsNotInstalled
        = new ResourceId(BUNDLE, "pluginsNotInstalled");

    public static final ResourceId Product
        = new ResourceId(BUNDLE, "Product");

    public static final ResourceId Register
        = new ResourceId(BUNDLE, "Register");

    /**
     * Renew, RenewTooltip and the following Unsubscribe group each have separate text, mnemonic
     * and tooltip keys. They are resolved independently, so a missing tooltip entry affects only
     * that id.
     */
    public static final ResourceId Renew
        = new ResourceId(BUNDLE, "Renew");
    
    public static final ResourceId RenewTooltip
    	= new ResourceId(BUNDLE, "RenewTooltip");
    
    public static final ResourceId registerKeyButtonText_mnemonic
    	= new ResourceId(BUNDLE, "registerKeyButtonText_mnemonic");
    
    public static final ResourceId Unsubscribe
    	= new ResourceId(BUNDLE, "Unsubscribe");
    
    public static final ResourceId unsubscribeKeyButtonText_mnemonic
    	= new ResourceId(BUNDLE, "unsubscribeKeyButtonText_mnemonic");
    
    public static final ResourceId unsubscribeTooltip
    	= new ResourceId(BUNDLE, "unsubscribeTooltip");

    /**
     * These RegistrationDialog-prefixed ids start with an uppercase letter. That distinguishes
     * their keys from the lowercase registrationDialog keys declared earlier, because the key
     * strings differ in case.
     */
    public static final ResourceId RegistrationDialogCancel
        = new ResourceId(BUNDLE, "RegistrationDialogCancel");

    public static final ResourceId RegistrationDialogClose
        = new ResourceId(BUNDLE, "RegistrationDialogClose");

    public static final ResourceId RegistrationDialogTitle
        = new ResourceId(BUNDLE, "RegistrationDialogTitle");
    
    public static final ResourceId removeKeyButtonText_mnemonic
    	= new ResourceId(BUNDLE, "removeKeyButtonText_mnemonic");

    public static final ResourceId RemoveLicenseKey
        = new ResourceId(BUNDLE, "RemoveLicenseKey");

    public static final ResourceId resultFailedMsg
        = new ResourceId(BUNDLE, "resultFailedMsg");

    public static final ResourceId resultMsg
        = new ResourceId(BUNDLE, "resultMsg");

    public static final ResourceId resultSucceededOnlineMsg
        = new ResourceId(BUNDLE, "resultSucceededOnlineMsg");

    public static final ResourceId SaveLocalProject
        = new ResourceId(BUNDLE, "SaveLocalProject");

    public static final ResourceId StartApplication
        = new ResourceId(BUNDLE, "StartApplication");

    public static final ResourceId startButtonText_mnemonic
    	= new ResourceId(BUNDLE, "startButtonText_mnemonic");

    /**
     * The key contains an underscore, "registrationDialog_titleText", which is distinct from
     * "RegistrationDialogTitle" above even though both field names mention a title.
     */
    public static final ResourceId registrationDialog_titleText
        = new ResourceId(BUNDLE, "registrationDialog_titleText");

    public static final ResourceId validRegisterText
        = new ResourceId(BUNDLE, "validRegisterText");

    public static final ResourceId ValidRelease
        = new ResourceId(BUNDLE, "ValidRelease");

    public static final ResourceId validText
        = new ResourceId(BUNDLE, "validText");

    public static final ResourceId ValidThrough
        = new ResourceId(BUNDLE, "ValidThrough");
    
    /**
     * Unlike the plain keys above, this key and the next three carry a "LicenseManagerDialog."
     * prefix, which the field names omit. KeyRenewalDate therefore looks up
     * "LicenseManagerDialog.KeyRenewalDate". The field name alone does not give the key for these
     * four.
     */
    public static final ResourceId KeyRenewalDate
    	= new ResourceId(BUNDLE, "LicenseManagerDialog.KeyRenewalDate");
    
    public static final ResourceId RentSubscription
    	= new ResourceId(BUNDLE, "LicenseManagerDialog.RentSubscription");
    
    public static final ResourceId UnlimitedText
		= new ResourceId(BUNDLE, "LicenseManagerDialog.Unlimited");
    
    public static final ResourceId OnePeriodText
    	= new ResourceId(BUNDLE, "LicenseManagerDialog.OnePeriod");
    
	/**
	 * The remaining ids return to keys that match the field names exactly, except
	 * registrationDialog below.
	 */
	public static final ResourceId YouSelectedTheFeature
        = new ResourceId(BUNDLE, "YouSelectedTheFeature");
	
	public static final ResourceId KeyManagerTab
        = new ResourceId(BUNDLE, "KeyManagerTab");
	
	public static final ResourceId KeyManagerTabDialogTitle
        = new ResourceId(BUNDLE, "KeyManagerTabDialogTitle");
	
	public static final ResourceId KeyManagerTabIntroductionLabel
        = new ResourceId(BUNDLE, "KeyManagerTabIntroductionLabel");
	
	public static final ResourceId StatusLine
        = new ResourceId(BUNDLE, "StatusLine");
	
	public static final ResourceId NoLicenseAvailable
        = new ResourceId(BUNDLE, "NoLicenseAvailable");
	
	public static final ResourceId LicenseAvailable
        = new ResourceId(BUNDLE, "LicenseAvailable");
	
	public static final ResourceId OutputRestrictedMessage
        = new ResourceId(BUNDLE, "OutputRestrictedMessage");
	
	public static final ResourceId StartupsLeftMessage
        = new ResourceId(BUNDLE, "StartupsLeftMessage");
	
	public static final ResourceId FloatingEditorIntroductionLabel
        = new ResourceId(BUNDLE, "FloatingEditorIntroductionLabel");
	
	public static final ResourceId FloatingLicenseExpiration
        = new ResourceId(BUNDLE, "FloatingLicenseExpiration");
	
	public static final ResourceId AvailableLicense
        = new ResourceId(BUNDLE, "AvailableLicense");
	
	/**
	 * The field name starts lowercase but its key is "RegistrationDialog" with an uppercase R.
	 * This id is distinct from registrationDialog_titleText and RegistrationDialogTitle, which use
	 * other keys.
	 */
	public static final ResourceId registrationDialog
		= new ResourceId(BUNDLE, "RegistrationDialog");
	
	public static final ResourceId updateKeySelectSomething
    	= new ResourceId(BUNDLE, "updateKeySelectSomething");
	
	public static final ResourceId updateKeyNoKeyFound
    	= new ResourceId(BUNDLE, "updateKeyNoKeyFound");
	
	public static final ResourceId LicenseManager
    	= new ResourceId(BUNDLE, "LicenseManager");
    
    /**
     * Among these LicenseManagerCe ids, the last one's field name lacks "Expired" while its key
     * spells it out. It has a key of its own, not shared with the Expired entries.
     */
    public static final ResourceId LicenseManagerCeLicenseKeyExpired
		= new ResourceId(BUNDLE, "LicenseManagerCeLicenseKeyExpired");
	
	public static final ResourceId LicenseManagerCeLicenseKeyExpiredTitle
		= new ResourceId(BUNDLE, "LicenseManagerCeLicenseKeyExpiredTitle");
	
	public static final ResourceId LicenseManagerCeLicenseKeyExpiredRegisterButton
		= new ResourceId(BUNDLE, "LicenseManagerCeLicenseKeyExpiredRegisterButton");
	
	public static final ResourceId LicenseManagerCeLicenseKeyCheckOutButton
		= new ResourceId(BUNDLE, "LicenseManagerCeLicenseKeyCheckOutButton");
    
    /**
     * Registers this bundle under BUNDLE and passes this class to the base helper. The ids above
     * only carry the name and key, so lookups through them depend on that registration.
     */
    public static void add()
    {
        add(BUNDLE, RegistrationResourceBundle.class);
    }

    /**
     * Unregisters by name only, using the same BUNDLE value that add() registered. The ResourceId
     * constants themselves stay valid objects after removal.
     */
    public static void remove()
    {
        remove(BUNDLE);
    }
}
