/*
 * Carries choices from one wizard step to the next. It holds either a newsletter subscription and
 * HTML flag pair or a license key, set only through a constructor and read through getters.
 */
package com.belvidex.anvil.kernel;

import com.belvidex.anvil.kernel.keymodel.LicenseKey;

public class WizardExchangeObject
{
    private boolean _subscribeNewsletter;
    private boolean _html;
    
    private LicenseKey _licenseKey;
    

    /**
     * The license key stays null here.
     */
    public WizardExchangeObject( boolean subscribe, boolean html )
    {
        _subscribeNewsletter = subscribe;
        _html = html;
    }


    public WizardExchangeObject()
    {
    }
    
    
    /**
     * Both flags are left false, the boolean default.
     */
    public WizardExchangeObject( LicenseKey licenseKey )
    {
    	_licenseKey = licenseKey;
    }
    

    public boolean isSubscribeNewsletter()
    {
        return _subscribeNewsletter;
    }


    public boolean isHtml()
    {
        return _html;
    }
    
    
    public LicenseKey getLicenseKey()
    {
		return _licenseKey;
    }
}
