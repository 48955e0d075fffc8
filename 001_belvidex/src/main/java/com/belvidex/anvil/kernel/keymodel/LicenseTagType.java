/*
 * Gives each kind of license tag an integer mark and the factory that rebuilds it from bytes. Each
 * constant registers itself in a static mark-to-type map as it is constructed, and get(mark) looks
 * a mark up there, making and registering a fallback type backed by TagUnknown.Create for marks it
 * has not seen. Types are equal and hash alike purely by mark, and toString prints the mark.
 */
package com.belvidex.anvil.kernel.keymodel;

import com.belvidex.poseidon.util.CollectionFactory;

import java.io.Serializable;
import java.util.Map;

public final class LicenseTagType implements Serializable {
    /**
     * Must stay declared before the constants: static fields initialize in text order, and each
     * constant's constructor puts itself into this map, so moving it lower would leave the map
     * null during those constructors.
     */
    private static final Map _tagTypeByMark = CollectionFactory.createHashMap();

    /**
     * Marks are grouped by area (1-6 application, 10-15 module, 20-24 machine, 40-45 user, 60
     * onward dates and licensing) and must stay distinct, because a later constant with a repeated
     * mark would replace the earlier one in the lookup map.
     */
    public static final LicenseTagType APPLICATION_NAME = new LicenseTagType(1, new TagApplicationName.Create());
    public static final LicenseTagType APPLICATION_EDITION = new LicenseTagType(2, new TagApplicationEdition.Create());
    public static final LicenseTagType APPLICATION_MAJOR_RELEASE = new LicenseTagType(3, new TagApplicationMajorVersion.Create());
    public static final LicenseTagType APPLICATION_MINOR_RELEASE = new LicenseTagType(4, new TagApplicationMinorVersion.Create());
    public static final LicenseTagType APPLICATION_MICRO_RELEASE = new LicenseTagType(5, new TagApplicationMicroVersion.Create());
    public static final LicenseTagType APPLICATION_BETA_RELEASE = new LicenseTagType(6, new TagApplicationBetaVersion.Create());

    public static final LicenseTagType MODULE_NAME = new LicenseTagType(10, new TagModuleName.Create());
    public static final LicenseTagType MODULE_EDITION = new LicenseTagType(11, new TagModuleEdition.Create());
    public static final LicenseTagType MODULE_MAJOR_RELEASE = new LicenseTagType(12, new TagModuleMajorVersion.Create());
    public static final LicenseTagType MODULE_MINOR_RELEASE = new LicenseTagType(13, new TagModuleMinorVersion.Create());
    public static final LicenseTagType MODULE_MICRO_RELEASE = new LicenseTagType(14, new TagModuleMicroVersion.Create());
    public static final LicenseTagType MODULE_BETA_RELEASE = new LicenseTagType(15, new TagModuleBetaVersion.Create());

    public static final LicenseTagType MACHINE_HOST_NAME = new LicenseTagType(20, new TagMachineHostName.Create());
    public static final LicenseTagType MACHINE_DOMAIN = new LicenseTagType(21, new TagMachineDomain.Create());
    public static final LicenseTagType MACHINE_IP = new LicenseTagType(22, new TagMachineIp.Create());
    public static final LicenseTagType MACHINE_OS_VERSION = new LicenseTagType(23, new TagMachineOsVersion.Create());
    public static final LicenseTagType MACHINE_OS_NAME = new LicenseTagType(24, new TagMachineOsName.Create());

    public static final LicenseTagType USER_SALUTATION = new LicenseTagType(40, new TagUserSalutation.Create());
    public static final LicenseTagType USER_FIRST_NAME = new LicenseTagType(41, new TagUserFirstName.Create());
    public static final LicenseTagType USER_LAST_NAME = new LicenseTagType(42, new TagUserLastName.Create());
    public static final LicenseTagType USER_EMAIL = new LicenseTagType(43, new TagUserEmail.Create());
    public static final LicenseTagType USER_COMPANY = new LicenseTagType(44, new TagUserCompany.Create());
    public static final LicenseTagType USER_COUNTRY = new LicenseTagType(45, new TagUserCountry.Create());

    public static final LicenseTagType CREATION_DATE = new LicenseTagType(60, new TagCreationDate.Create());
    public static final LicenseTagType EXPIRATION_DATE = new LicenseTagType(61, new TagExpirationDate.Create());

    public static final LicenseTagType UPDATE_REQUIREMENTS = new LicenseTagType(62, new TagUpdateRequirements.Create());
    public static final LicenseTagType SUBSCRIBE_NEWSLETTER = new LicenseTagType(63, new TagSubscribeNewsletter.Create());

    public static final LicenseTagType CONCURRENT_KEY = new LicenseTagType(64, new TagConcurrentKey.Create());
    public static final LicenseTagType CONCURRENT_LICENSE_COUNT = new LicenseTagType(65, new TagConcurrentLicenseCount.Create());
    public static final LicenseTagType CONCURRENT_SERVER_KEY_ID = new LicenseTagType(66, new TagConcurrentServerKeyId.Create());
    public static final LicenseTagType CONCURRENT_ADDITIONAL_LICENSE_INFORMATION = new LicenseTagType(67, new TagAdditionalConcurrentLicenseInformation.Create());

    public static final LicenseTagType LEASE_LICENSE_MAX_PERIOD_IN_MS = new LicenseTagType(68, new TagLeaseLicenseMaxPeriodInMs.Create());
    public static final LicenseTagType LEASE_AVAILABLE_LICENSES_COUNT = new LicenseTagType(69, new TagAvailableLeaseLicenseCount.Create());

    public static final LicenseTagType LENT_LEASE_LICENSE_MAP = new LicenseTagType(70, new TagLentLeaseLicenseMap.Create());
    public static final LicenseTagType UPDATE_MAJOR_RELEASE = new LicenseTagType(71, new TagUpdateMajorVersion.Create());
    public static final LicenseTagType RENT_LICENSE = new LicenseTagType(72, new TagRentLicense.Create());
    public static final LicenseTagType UNSUBSCRIBE_LINK = new LicenseTagType(73, new TagUnsubscribeLink.Create());
    public static final LicenseTagType STARTUPS_LEFT = new LicenseTagType(74, new TagStartupsLeft.Create());
    public static final LicenseTagType DISTRIBUTOR = new LicenseTagType(75, new TagDistributor.Create());


    private final int _mark;
    private final LicenseTag.Create _creator;

    /**
     * Private, so new types come only from the constants below and from get; registration happens
     * as a side effect of construction.
     */
    private LicenseTagType(int mark, LicenseTag.Create creator) {
        _mark = mark;
        _creator = creator;

        _tagTypeByMark.put(new Integer(mark), this);
    }

    /**
     * Looking up 22 returns MACHINE_IP. Looking up an unseen mark such as 99 builds a new type
     * with an unknown-tag factory, and because the constructor registers it, a second lookup of 99
     * returns that same instance.
     */
    static LicenseTagType get(int mark) {
        LicenseTagType tagId;
        Integer markObject = new Integer(mark);
        if (_tagTypeByMark.containsKey(markObject))
            tagId = (LicenseTagType) _tagTypeByMark.get(markObject);
        else {
            tagId = new LicenseTagType(mark, new TagUnknown.Create(mark));
        }
        return tagId;
    }

    /**
     * Prints only the number, so MACHINE_IP shows as "22" rather than its field name.
     */
    public String toString() {
        return Integer.toString(_mark);
    }

    public int getMark() {
        return _mark;
    }

    public LicenseTag.Create getCreator() {
        return _creator;
    }

    /**
     * Equality is by mark alone, so a deserialized copy of a type compares equal to the matching
     * constant even though it is a different instance.
     */
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!( other instanceof LicenseTagType )) return false;

        final LicenseTagType licenseTagId = (LicenseTagType) other;

        if (_mark != licenseTagId._mark) return false;

        return true;
    }

    /**
     * Returning the mark directly keeps the hash consistent with equals, which also compares only
     * the mark.
     */
    public int hashCode() {
        return _mark;
    }
}
