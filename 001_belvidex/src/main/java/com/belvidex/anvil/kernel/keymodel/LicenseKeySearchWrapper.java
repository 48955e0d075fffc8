package com.belvidex.anvil.kernel.keymodel;

/**
 * This is a wrapper for LicenseKey objects created specially for use in query methods.
 */
public class LicenseKeySearchWrapper extends LicenseKey 
{ 
  
  // ---------------------------------------------------------------------------
  // -                           Constructor                                   -
  // ---------------------------------------------------------------------------

  public LicenseKeySearchWrapper(KeyType searchKeyType)
  {
    super(searchKeyType, false, false, 0, 0);
  }  
  
  /**
   * The type stays null in this constructor. The lease tag goes straight into the tag list, not
   * into the type index.
   */
  public LicenseKeySearchWrapper(boolean searchForLeaseLicense)
  {
    if (searchForLeaseLicense) {
      _tags.add(new TagLeaseLicenseMaxPeriodInMs(100L));
    }
  }    
}
