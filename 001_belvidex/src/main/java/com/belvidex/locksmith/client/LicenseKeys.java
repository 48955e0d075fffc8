package com.belvidex.locksmith.client;

import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.CustomerProperties;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.Machine;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.utils.LicenseUtils;
import com.belvidex.poseidon.common.util.CommonUtils;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.Strings;

import java.util.Date;

/**
 * Static helpers that check LicenseKey objects against the current user, machine, date and
 * application.
 */
public class LicenseKeys {
    /**
     * Checks if two license keys can be compared or not.
     *
     * @param application
     * @param other
     *
     * @return true if the keys can be compared.
     */
    public static boolean comparable(final LicenseKey application,
            final LicenseKey other) {
        return LicenseUtils.comparable(application, other);
    }

    /**
     * Snapshot of the current user, machine and time, with the product used as both application
     * and module.
     */
    public static LicenseData getPersonalizedLicenseData(final ProductImpl productInfo) {
        final Customer customer = getApplicationUser();

        final LicenseData licenseData =
                new LicenseData(productInfo, productInfo, new Machine(), customer, new Date());

        return licenseData;
    }

    /**
     * Like getPersonalizedLicenseData, except that a separate module is paired with the
     * application.
     */
    public static LicenseData getModuleLicenseData(final Product module, final ProductImpl poseidonProductInfo) {
        final Customer customer = getApplicationUser();

        final Machine machine = new Machine();

        final LicenseData licenseData =
                new LicenseData(poseidonProductInfo, module, machine, customer, new Date());

        return licenseData;
    }

    public static LicenseKey getRegistrationData (final LicenseKey keyToRegister, final Product application) {
        final Customer customer = LicenseKeys.getApplicationUser();

        return LicenseUtils.getRegistrationData (keyToRegister, customer, application);
    }
    /**
     * Compares two keys by their "goodness" for the application.
     * A key that is valid for the current application, user, date and machine
     * ranks above one that is not; otherwise the application edition masks and
     * then the key types decide.
     *
     * @return 1 if only key1 is valid, -1 if only key2 is valid, otherwise the
     * result of comparing the edition masks and then the key types.
     */
    public static int compare(final LicenseKey key1, final LicenseKey key2,
            final ProductImpl application, final boolean ignoreVersion) {
        // A positive result means key1 is the better key. Keys that are not comparable throw
        // IllegalArgumentException. User, machine and date are read afresh on every call.
        int result = 0;

        if (!LicenseKeys.comparable(key1, key2)) {
            throw new IllegalArgumentException();
        }

        // Get an object like the ones in the product
        final LicenseData licenseData = getPersonalizedLicenseData(application);

        final boolean first_key_is_ok  =
                LicenseKeys.isValidForAnyModule(key1, licenseData, ignoreVersion);

        final boolean second_key_is_ok =
                LicenseKeys.isValidForAnyModule(key2, licenseData, ignoreVersion);

        if (first_key_is_ok  &&  !second_key_is_ok) {
            result = 1;
        } else if (second_key_is_ok  && !first_key_is_ok) {
            result = -1;
        } else {
            // If they have the same validation status (both valid or invalid) we evaluate them on
            // their application edition matching
            result =
                    CommonUtils.compare(LicenseUtils.getApplicationEditionMask(key1), LicenseUtils.getApplicationEditionMask(key2));

            // Equal edition masks fall back to the natural string order of the key types.
            if (result == 0) {
                result = key1.getType().compareTo(key2.getType());
            }
        }

        return result;
    }

    public static boolean isValidForAnyModule (final LicenseKey key,
            final LicenseData licenseData,
            final boolean ignoreVersion) {
        // All four checks run every time, since each is computed before they are combined. With
        // ignoreVersion false, the one-argument application check is used.
        final boolean app_match_ok  =
                ignoreVersion ?
                        key.isValidForApplication(licenseData.getApplication(), ignoreVersion) :
                            key.isValidForApplication(licenseData.getApplication());

        final boolean user_match_ok =
                key.isValidForCustomer(licenseData.getCustomer());

        final boolean date_match_ok =
                key.isValidForDate(licenseData.getDate());

        final boolean ip_match_ok =
                key.isValidForMachine(licenseData.getMachine());

        final boolean value = app_match_ok && user_match_ok && date_match_ok && ip_match_ok;
        return value;
    }

    public static boolean isValidForCurrentDate (final LicenseKey key) {
        final boolean value = key.isValidForDate(new Date());
        return value;
    }

    public static boolean isValidForCurrentUser (final LicenseKey key) {
        final boolean value = key.isValidForCustomer(getApplicationUser());
        return value;
    }

    public static boolean isValidForCurrentMachine (final LicenseKey key) {
        final boolean value = key.isValidForMachine(new Machine());
        return value;
    }

    /**
     * Built fresh from the stored properties on every call, so values written by
     * saveApplicationUser show up on the next call.
     */
    public static Customer getApplicationUser() {
        final String salutation = CustomerProperties.getUserSalutation();
        final String firstName = CustomerProperties.getFirstName();
        final String lastName = CustomerProperties.getLastName();

        final String email = CustomerProperties.getEmail();

        final String company = CustomerProperties.getCompany();

        final String countryCode = CustomerProperties.getCountryCode();
        final PostalAddress postalAddress = new PostalAddress(countryCode);

        final Customer customer = new Customer(salutation, company, firstName, lastName,
                null, null, email, postalAddress);

        return customer;
    }

    public static void saveApplicationUser(final Customer user) {
        CustomerProperties.setUserSalutation(user.getSalutation());
        CustomerProperties.setFirstName(user.getFirstName());
        CustomerProperties.setLastName(user.getLastName());
        CustomerProperties.setEmail(user.getEmail());
        CustomerProperties.setCompany(user.getCompany());

        final PostalAddress postalAddress = user.getPostalAddress();
        // A missing postal address is stored as an empty country code.
        final String countryCode = (postalAddress == null) ? "" : postalAddress.getCountryCode();
        CustomerProperties.setCountryCode(countryCode);
    }

    /**
     *
     * Check the current saved user customer info.
     *
     * @return boolean true if the customer info is complete or false if it is
     * incomplete.
     */
    public static boolean checkSavedCustomerCompletion () {
        return checkCustomerCompletion(getApplicationUser());
    }

    /**
     *
     * Check that customer info is complete. Completeness is checked as follows:
     * all 'String' attributes of the customer that are required are neither null
     * nor '' (blank)
     *
     * @param customer
     *
     * @return boolean true if customer object has all the infos filled in.
     * Returns false otherwise, ie missing some values.
     */
    public static boolean checkCustomerCompletion (final Customer customer) {

        // Company and country are not required. A null customer counts as incomplete.
        boolean result = customer != null;

        if (result) {
            result = result && !Strings.isEmpty (customer.getFirstName ());
            result = result && !Strings.isEmpty (customer.getLastName ());
            result = result && !Strings.isEmpty (customer.getEmail ());
            result = result && !Strings.isEmpty (customer.getSalutation ());
        }
        
        return result;
    }
}
