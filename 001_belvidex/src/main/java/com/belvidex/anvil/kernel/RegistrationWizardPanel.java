package com.belvidex.anvil.kernel;

/**
 * One page of the registration wizard (RegistrationDialog).
 */
public interface RegistrationWizardPanel
{
    /**
     * Checks and takes the page's input when the user presses Next or Finish.
     *
     * @return the data handed to the next page, or null to stay on this page
     */
    WizardExchangeObject doNext();

    /**
     * Prepares the page when the wizard steps onto it, with the data of the page before.
     */
    void doInit( WizardExchangeObject wizardExchangeObject );
}
