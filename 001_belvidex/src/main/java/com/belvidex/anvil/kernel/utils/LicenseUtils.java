/*
 * Static helpers that read typed tags out of license keys, build tag sets for registration
 * requests, describe keys as text, and look up the local machine's address, host name and domain.
 * Most getters fetch one tag by its LicenseTagType, cast it to its tag class and return its value,
 * or null (sometimes 0, "" or an empty array) when the key lacks that tag. Concurrent licenses
 * nest a second key: a CONCURRENT_KEY tag holds encrypted bytes that getConcurrentKey
 * Base64-encodes and hands to the cipher client to decrypt, and the count, description and upgrade
 * methods go through that step. Registration data is assembled from customer, machine, module and
 * application tags and can be AES-encrypted into text.
 */
package com.belvidex.anvil.kernel.utils;

import com.belvidex.anvil.concurrent.ConcurrentKeyManagerImpl;
import com.belvidex.anvil.kernel.Customer;
import com.belvidex.anvil.kernel.KeyManager;
import com.belvidex.anvil.kernel.KeyManagerImpl;
import com.belvidex.anvil.kernel.LicenseData;
import com.belvidex.anvil.kernel.Machine;
import com.belvidex.anvil.kernel.PostalAddress;
import com.belvidex.anvil.kernel.ProductEditionImpl;
import com.belvidex.anvil.kernel.ProductImpl;
import com.belvidex.anvil.kernel.UpgradeRequirements;
import com.belvidex.anvil.kernel.keymodel.IpRange;
import com.belvidex.anvil.kernel.keymodel.KeyType;
import com.belvidex.anvil.kernel.keymodel.LicenseKey;
import com.belvidex.anvil.kernel.keymodel.LicenseTag;
import com.belvidex.anvil.kernel.keymodel.LicenseTagNumber;
import com.belvidex.anvil.kernel.keymodel.LicenseTagType;
import com.belvidex.anvil.kernel.keymodel.TagAdditionalConcurrentLicenseInformation;
import com.belvidex.anvil.kernel.keymodel.TagApplicationBetaVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationEdition;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMicroVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationMinorVersion;
import com.belvidex.anvil.kernel.keymodel.TagApplicationName;
import com.belvidex.anvil.kernel.keymodel.TagAvailableLeaseLicenseCount;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentKey;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentLicenseCount;
import com.belvidex.anvil.kernel.keymodel.TagConcurrentServerKeyId;
import com.belvidex.anvil.kernel.keymodel.TagCreationDate;
import com.belvidex.anvil.kernel.keymodel.TagDistributor;
import com.belvidex.anvil.kernel.keymodel.TagExpirationDate;
import com.belvidex.anvil.kernel.keymodel.TagLeaseLicenseMaxPeriodInMs;
import com.belvidex.anvil.kernel.keymodel.TagLentLeaseLicenseMap;
import com.belvidex.anvil.kernel.keymodel.TagMachineDomain;
import com.belvidex.anvil.kernel.keymodel.TagMachineHostName;
import com.belvidex.anvil.kernel.keymodel.TagMachineIp;
import com.belvidex.anvil.kernel.keymodel.TagMachineOsName;
import com.belvidex.anvil.kernel.keymodel.TagMachineOsVersion;
import com.belvidex.anvil.kernel.keymodel.TagModuleBetaVersion;
import com.belvidex.anvil.kernel.keymodel.TagModuleEdition;
import com.belvidex.anvil.kernel.keymodel.TagModuleMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagModuleMicroVersion;
import com.belvidex.anvil.kernel.keymodel.TagModuleMinorVersion;
import com.belvidex.anvil.kernel.keymodel.TagModuleName;
import com.belvidex.anvil.kernel.keymodel.TagRentLicense;
import com.belvidex.anvil.kernel.keymodel.TagStartupsLeft;
import com.belvidex.anvil.kernel.keymodel.TagSubscribeNewsletter;
import com.belvidex.anvil.kernel.keymodel.TagUnsubscribeLink;
import com.belvidex.anvil.kernel.keymodel.TagUpdateMajorVersion;
import com.belvidex.anvil.kernel.keymodel.TagUpdateRequirements;
import com.belvidex.anvil.kernel.keymodel.TagUserCompany;
import com.belvidex.anvil.kernel.keymodel.TagUserCountry;
import com.belvidex.anvil.kernel.keymodel.TagUserEmail;
import com.belvidex.anvil.kernel.keymodel.TagUserFirstName;
import com.belvidex.anvil.kernel.keymodel.TagUserLastName;
import com.belvidex.anvil.kernel.keymodel.TagUserSalutation;
import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.LoggerRegistry;
import com.belvidex.locksmith.client.LicenseChecker;
import com.belvidex.locksmith.client.LicenseKeys;
import com.belvidex.poseidon.util.Base64Codec;
import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Product;
import com.belvidex.poseidon.util.ProductEdition;
import com.belvidex.poseidon.util.ProductVersion;
import com.belvidex.poseidon.util.Strings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Holds no state beyond the logger and constants; the private constructor keeps it from being
 * instantiated and every method is static.
 */
public class LicenseUtils {
	private static final ILogger LOGGER = LoggerRegistry.getLogger( LicenseUtils.class.getName() );

	// days since the epoch that encoded dates are counted from
	private static final int DATE_DAY_BASE = 12282;
	/**
	 * 24 * 60 * 60 * 1000 = 86,400,000, within int range; encodeDate and decodeDate use it to
	 * convert between milliseconds and whole days.
	 */
	private static int MILLISECONDS_PER_DAY = 24 * 60 * 60 * 1000;
	private static final int TIME_OFFSET = 12;
	/**
	 * Levels for getCustomerTags: FULL adds name, email, company, salutation and country;
	 * NAME_EMAIL stops after first name, last name and email; NONE adds nothing. The checks there
	 * are only "not NONE" and "not NAME_EMAIL", so any other int behaves like FULL.
	 */
	public static final int CUSTOMER_DATA_FULL = 1;
	public static final int CUSTOMER_DATA_NAME_EMAIL = 2;
	public static final int CUSTOMER_DATA_NONE = 3;

	private LicenseUtils() {
	}

	public static InetAddress getLocalInetAddress() {
		InetAddress result;
		try {
			result = InetAddress.getLocalHost();
		} catch ( UnknownHostException e ) {
			LOGGER.error( "UnknownHostException", e );

			InetAddress ip6Address = null;
			InetAddress loopbackAddress = null;
			try {
				// Built from raw bytes, so no name lookup happens; it serves both as the value to
				// skip in the scan and as the last resort.
				loopbackAddress = InetAddress.getByAddress( new byte[] { 127, 0, 0, 1 } );
			} catch ( UnknownHostException e1 ) {
				LOGGER.error( "Unknown host ", e1 );
			}
			InetAddress[] allLocalInetAdresses = getAllLocalInetAdresses();
			for ( int addressIndex = 0; addressIndex < allLocalInetAdresses.length; addressIndex++ ) {
				InetAddress localInetAdress = allLocalInetAdresses[addressIndex];
				// Only this exact IPv4 loopback is skipped; an IPv6 loopback such as ::1 is 16
				// bytes and can become the IPv6 fallback.
				if ( localInetAdress.equals( loopbackAddress ) ) {
					continue;
				}
				result = localInetAdress;
				byte[] address = result.getAddress();
				int length = address.length;
				if ( length == 16 ) {
					// IPv6: only used if no IPv4 address is found
					if ( null == ip6Address ) {
						ip6Address = result;
					}
					continue;
				}

				// The first non-loopback IPv4 address ends the scan at once.
				return result;
			}

			if ( null != ip6Address ) {
				return ip6Address;
			}

			// Reached when the scan found neither an IPv4 nor an IPv6 candidate.
			result = loopbackAddress;
		}

		return result;
	}

	/**
	 * Collects the addresses of all network interfaces into a hash set, so an address reported by
	 * two interfaces appears once, and returns them as an array in no defined order. On
	 * SocketException the error is logged and whatever was gathered before it is returned,
	 * possibly an empty array.
	 */
	public static InetAddress[] getAllLocalInetAdresses() {
		Set result = CollectionFactory.createHashSet();
		try {
			for ( Enumeration networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces
					.hasMoreElements(); ) {
				NetworkInterface networkInterface = (NetworkInterface) networkInterfaces.nextElement();
				for ( Enumeration inetAddresses = networkInterface.getInetAddresses(); inetAddresses
						.hasMoreElements(); ) {
					InetAddress inetAddress = (InetAddress) inetAddresses.nextElement();
					result.add( inetAddress );
				}

			}

		} catch ( SocketException e ) {
			LOGGER.error( "", e );
		}
		InetAddress[] allLocalInetAdresses = (InetAddress[]) (InetAddress[]) result.toArray( new InetAddress[result
				.size()] );
		return allLocalInetAdresses;
	}

	/**
	 * Accepts a literal address or a host name; a name triggers a resolver lookup. Returns null
	 * after logging when resolution fails, so callers must check for null.
	 */
	public static InetAddress text2Ip( String ipText ) {
		InetAddress address = null;
		try {
			address = InetAddress.getByName( ipText );

		} catch ( UnknownHostException e ) {
			LOGGER.error( "", e );
		}
		return address;
	}

	/**
	 * Decided by the MODULE_NAME tag alone; when the key has no such tag, ProductImpl.isModule is
	 * handed null.
	 */
	public static boolean isModule( LicenseKey key ) {
		String applicationName = getModuleName( key );
		boolean result = ProductImpl.isModule( applicationName );
		return result;
	}

	/**
	 * Wraps raw bytes without any lookup; InetAddress.getByAddress rejects only arrays whose
	 * length is not 4 or 16, and then this returns null after logging.
	 */
	public static InetAddress address2Ip( byte[] address ) {
		InetAddress ip = null;
		try {
			ip = InetAddress.getByAddress( address );

		} catch ( UnknownHostException e ) {
			LOGGER.error( "", e );
		}
		return ip;
	}

	/**
	 * Derives the short host name of an address. A reverse-lookup result equal to the textual
	 * address means no name was found, so it is blanked, and the name service is then asked
	 * through getFullyQualifiedHostnameFromNameService. Whatever name survives is cut at its first
	 * dot, so "build7.lab.example.com" becomes "build7". Returns "" when no name is known.
	 */
	public static String getHostName( InetAddress inetAddress ) {
		String hostAddress = inetAddress.getHostAddress();
		String hostName = inetAddress.getHostName();
		if ( Strings.equals( hostAddress, hostName ) ) {
			hostName = "";
		}
		if ( Strings.isEmpty( hostName ) ) {
			String canonicalHostName = inetAddress.getCanonicalHostName();
			if ( Strings.equals( hostAddress, canonicalHostName ) ) {
				hostName = "";
			}
		}
		if ( Strings.isEmpty( hostName ) ) {
			hostName = getFullyQualifiedHostnameFromNameService( inetAddress );
		}
		if ( !Strings.isEmpty( hostName ) ) {
			int indexDot = hostName.indexOf( '.' );
			// indexDot > 0 leaves untouched a name that starts with a dot or has none.
			if ( indexDot > 0 ) {
				hostName = Strings.left( hostName, indexDot );
			}
		}

		return hostName;

	}

	/**
	 * Short host name of the address chosen by getLocalInetAddress.
	 */
	public static String getHostName() {
		InetAddress localHost = getLocalInetAddress();
		String hostName = getHostName( localHost );
		return hostName;

	}

	/**
	 * Returns the domain part of the address's canonical name, or "" when there is none. Example:
	 * canonical "build7.lab.example.com" with short name "build7" gives "lab.example.com". A
	 * canonical name equal to the short name or to the raw address gives "", and then the name
	 * service is asked as a fallback.
	 */
	public static String getDomain( InetAddress inetAddress ) {
		String domain;
		String hostName = getHostName( inetAddress );
		String hostAddress = inetAddress.getHostAddress();
		String canonicalHostName = inetAddress.getCanonicalHostName();
		if ( Strings.equals( hostAddress, canonicalHostName ) ) {
			domain = "";
		} else if ( hostName.equals( canonicalHostName ) ) {
			domain = "";
		} else {
			int indexDot = canonicalHostName.indexOf( '.' );
			if ( indexDot > 0 ) {
				domain = canonicalHostName.substring( indexDot + 1 );
			} else {
				// A canonical name with no dot after its first character is returned whole as the
				// domain.
				domain = canonicalHostName;
			}

		}
		// This fallback tests 0 <= posDot, so a leading dot still splits here; a name without any
		// dot leaves the domain as "".
		if ( Strings.isEmpty( domain ) ) {
			String fullQualifiedHostName = getFullyQualifiedHostnameFromNameService( inetAddress );
			if ( !Strings.isEmpty( fullQualifiedHostName ) ) {
				int posDot = fullQualifiedHostName.indexOf( '.' );
				if ( 0 <= posDot ) {
					domain = fullQualifiedHostName.substring( posDot + 1 );
				}

			}
		}
		return domain;

	}

	/**
	 * Domain of the address chosen by getLocalInetAddress.
	 */
	public static String getDomain() {
		InetAddress localHost = getLocalInetAddress();
		String domain = getDomain( localHost );
		return domain;

	}

	// asks the name service for the full name of the address; "" when it knows none
	public static String getFullyQualifiedHostnameFromNameService( InetAddress inetAddress ) {
		try {
			// A new address object carries no cached name, so the name service is asked.
			InetAddress address = InetAddress.getByAddress( inetAddress.getAddress() );
			String fullQualifiedHostName = address.getCanonicalHostName();
			if ( Strings.equals( address.getHostAddress(), fullQualifiedHostName ) ) {
				return "";
			}
			return fullQualifiedHostName;
		} catch ( UnknownHostException e ) {
			// getByAddress throws only for an address whose byte length is neither 4 nor 16; that
			// case is logged at debug level and treated as no name.
			LOGGER.debug( "", e );
		}
		return "";

	}

	/**
	 * Turns a date into whole days counted from DATE_DAY_BASE, dropping the time of day. Example:
	 * a date whose millis are (12282 + 5) * 86,400,000 plus a few hours encodes to 5. A null date
	 * encodes to 0, which decodeDate turns back into the base day itself, not into null.
	 */
	public static long encodeDate( Date date ) {
		long days = ( null == date ) ? 0
				: date.getTime() / MILLISECONDS_PER_DAY - DATE_DAY_BASE;
		return days;
	}

	/**
	 * Inverse of encodeDate: 5 becomes (5 + 12282) * 86,400,000 ms, midnight UTC of that day. The
	 * sum is a long, so the multiplication is done in long arithmetic.
	 */
	public static Date decodeDate( long days ) {
		long millis = ( days + DATE_DAY_BASE ) * MILLISECONDS_PER_DAY;
		Date date = new Date( millis );
		return date;
	}

	/**
	 * ORs together the bit masks of the key's application editions: editions with masks 1 and 4
	 * give 5, and a key with no edition tag gives 0.
	 */
	public static long getApplicationEditionMask( LicenseKey key ) {
		ProductEditionImpl[] editions = getApplicationEditions( key );
		long mask = 0;
		for ( int editionIndex = 0; editionIndex < editions.length; editionIndex++ ) {
			ProductEditionImpl edition = editions[editionIndex];
			mask |= edition.getBitMask();

		}

		return mask;
	}

	/**
	 * Expands the APPLICATION_EDITION tag's mask into edition objects through
	 * ProductEditionImpl.get; a missing tag yields an empty array rather than null.
	 */
	public static ProductEditionImpl[] getApplicationEditions( LicenseKey key ) {
		TagApplicationEdition tagEdition = ( TagApplicationEdition ) key
				.getTag( LicenseTagType.APPLICATION_EDITION );
		if ( null == tagEdition ) {
			return new ProductEditionImpl[0];
		}
		long editionsMask = tagEdition.getEditionsMask();
		ProductEditionImpl[] editions = ProductEditionImpl.get( editionsMask );
		return editions;
	}

	/**
	 * Arrays.asList gives a fixed-size view backed by the array: contains works, but add or remove
	 * throw UnsupportedOperationException.
	 */
	public static List getApplicationEditionsAsList( LicenseKey key ) {
		ProductEdition[] applicationEditions = getApplicationEditions( key );
		return Arrays.asList( applicationEditions );
	}

	/**
	 * Same as getApplicationEditions but reads the MODULE_EDITION tag and is typed as the
	 * ProductEdition interface.
	 */
	public static ProductEdition[] getModuleEditions( LicenseKey key ) {
		TagModuleEdition tagEdition = ( TagModuleEdition ) key
				.getTag( LicenseTagType.MODULE_EDITION );
		if ( null == tagEdition ) {
			return new ProductEdition[0];
		}
		long editionsMask = tagEdition.getEditionsMask();
		ProductEdition[] editions = ProductEditionImpl.get( editionsMask );
		return editions;
	}

	/**
	 * Null when the tag is absent, as with the module name and distributor getters.
	 */
	public static String getApplicationName( LicenseKey key ) {
		TagApplicationName tagProductName = ( TagApplicationName ) key
				.getTag( LicenseTagType.APPLICATION_NAME );
		return null != tagProductName ? tagProductName.getValue() : null;

	}

	public static String getModuleName( LicenseKey key ) {
		TagModuleName tagProductName = ( TagModuleName ) key
				.getTag( LicenseTagType.MODULE_NAME );
		return null != tagProductName ? tagProductName.getValue() : null;

	}

	/**
	 * The module name wins when present, so a module key reports its module, not its host
	 * application.
	 */
	public static String getProductName( LicenseKey key ) {
		String moduleName = getModuleName( key );
		String productName = ( moduleName != null ) ? moduleName : getApplicationName( key );
		return productName;

	}

	public static String getDistributor( LicenseKey key ) {
		TagDistributor tagDistributor = ( TagDistributor ) key
				.getTag( LicenseTagType.DISTRIBUTOR );
		return null != tagDistributor ? tagDistributor.getValue() : null;
	}

	/**
	 * Prefers the module's major release over the application's: major 7 gives "7.x", and a key
	 * with neither tag gives "".
	 */
	public static String getProductMajorReleaseAsText( LicenseKey key ) {
		Integer moduleMajorRelease = LicenseUtils.getModuleMajorRelease( key );
		Integer applicationMajorRelease = LicenseUtils.getApplicationMajorRelease( key );
		Integer majorRelease = ( null != moduleMajorRelease ) ? moduleMajorRelease
				: applicationMajorRelease;
		String majorReleaseText = ( null != majorRelease ) ? majorRelease.toString() + ".x" : "";
		return majorReleaseText;
	}

	/**
	 * Built only from the application version tags, never the module ones; absent parts are passed
	 * on as null.
	 */
	public static ProductVersion getProductVersion( LicenseKey key ) {
		ProductVersion keyProductVersion = ProductVersion.createProductVersion(
				getApplicationMajorRelease( key ), getApplicationMinorRelease( key ),
				getApplicationMicroRelease( key ), getApplicationBetaRelease( key ) );
		return keyProductVersion;
	}

	public static Integer getApplicationMajorRelease( LicenseKey key ) {
		TagApplicationMajorVersion tagMajorRelease = ( TagApplicationMajorVersion ) key
				.getTag( LicenseTagType.APPLICATION_MAJOR_RELEASE );
		Integer majorRelease = getValueFromTagNumber( tagMajorRelease );
		return majorRelease;
	}

	/**
	 * Only tests whether the tag is present; whether the rent is unlimited is read by
	 * isUnlimitedRentLicense from the tag's value.
	 */
	public static boolean isRentLicense( LicenseKey licenseKey ) {
		TagRentLicense tagRentLicense = ( TagRentLicense ) licenseKey
				.getTag( LicenseTagType.RENT_LICENSE );
		boolean isRentLicense = ( tagRentLicense != null );
		return isRentLicense;
	}

	/**
	 * False both when the tag is absent and when it is present with a false value.
	 */
	public static boolean isUnlimitedRentLicense( LicenseKey licenseKey ) {
		TagRentLicense tagRentLicense = ( TagRentLicense ) licenseKey
				.getTag( LicenseTagType.RENT_LICENSE );
		boolean isUnlimitedRentLicense = ( ( tagRentLicense != null ) ? tagRentLicense.getValue()
				: false );
		return isUnlimitedRentLicense;
	}

	/**
	 * Asks the singleton checker's key manager which unlimited rent keys in the product's
	 * personalized license data are invalid, and reports whether there are any. The key manager
	 * must be a KeyManagerImpl for the cast to succeed.
	 */
	public static boolean hasInvalidUnlimitedRentKeys( ProductImpl application ) {
		LicenseData personalizedLicenseData = LicenseKeys.getPersonalizedLicenseData( application );
		LicenseChecker licenseChecker = LicenseChecker.getInstance();
		KeyManagerImpl keyManager = (KeyManagerImpl) licenseChecker.getKeyManager();
		List listOfInvalidUnlimitedRentKeys = keyManager
				.getListOfInvalidUnlimitedRentKeys( personalizedLicenseData );
		return !( listOfInvalidUnlimitedRentKeys.isEmpty() );
	}

	/**
	 * Unlike most getters here, a missing tag gives "" rather than null.
	 */
	public static String getUnsubscribtionLink( LicenseKey key ) {
		TagUnsubscribeLink tagUnsubscribeLink = ( TagUnsubscribeLink ) key
				.getTag( LicenseTagType.UNSUBSCRIBE_LINK );
		String unsubscribeLink = tagUnsubscribeLink != null ? tagUnsubscribeLink
				.getUnsubscribeLink() : "";
		return unsubscribeLink;
	}

	/**
	 * A null key and a key without the tag both yield 0, so 0 does not tell "none left" from "not
	 * tracked".
	 */
	public static long getStartupsLeft( LicenseKey key ) {
		if ( key == null ) {
			return 0;
		}
		TagStartupsLeft tagStartupsLeft = ( TagStartupsLeft ) key
				.getTag( LicenseTagType.STARTUPS_LEFT );
		long startupsLeft = ( null != tagStartupsLeft ) ? tagStartupsLeft.getValue() : 0;
		return startupsLeft;
	}

	/**
	 * Reads the explicit target major release of an update key; getUpdateApplicationMajorVersion
	 * prefers it over the derived value.
	 */
	public static Integer getUpdateMajorRelease( LicenseKey key ) {
		TagUpdateMajorVersion tagUpdateMajorRelease = ( TagUpdateMajorVersion ) key
				.getTag( LicenseTagType.UPDATE_MAJOR_RELEASE );
		LicenseTagNumber licenseTagNumber = tagUpdateMajorRelease;
		Integer majorRelease = getValueFromTagNumber( licenseTagNumber );
		return majorRelease;
	}

	/**
	 * Shared by the integer version getters: a null tag gives null, otherwise the tag value is
	 * cast to int and boxed.
	 */
	private static Integer getValueFromTagNumber( LicenseTagNumber licenseTagNumber ) {
		Integer majorRelease = ( null != licenseTagNumber ) ? new Integer(
				(int) licenseTagNumber.getValue() ) : null;
		return majorRelease;
	}

	/**
	 * Picks the module or the application major release depending on isModule, which depends only
	 * on the MODULE_NAME tag.
	 */
	public static Integer getMajorRelease( LicenseKey key ) {
		return ( LicenseUtils.isModule( key ) ) ? LicenseUtils.getModuleMajorRelease( key )
				: LicenseUtils.getApplicationMajorRelease( key );

	}

	public static Integer getModuleMajorRelease( LicenseKey key ) {
		TagModuleMajorVersion tagMajorRelease = ( TagModuleMajorVersion ) key
				.getTag( LicenseTagType.MODULE_MAJOR_RELEASE );
		Integer majorRelease = getValueFromTagNumber( tagMajorRelease );
		return majorRelease;
	}

	public static Integer getModuleMinorRelease( LicenseKey key ) {
		TagModuleMinorVersion tagMinorRelease = ( TagModuleMinorVersion ) key
				.getTag( LicenseTagType.MODULE_MINOR_RELEASE );
		Integer minorRelease = getValueFromTagNumber( tagMinorRelease );
		return minorRelease;
	}

	public static Integer getModuleMicroRelease( LicenseKey key ) {
		TagModuleMicroVersion tagMicroRelease = ( TagModuleMicroVersion ) key
				.getTag( LicenseTagType.MODULE_MICRO_RELEASE );
		Integer microRelease = getValueFromTagNumber( tagMicroRelease );
		return microRelease;
	}

	public static String getModuleBetaRelease( LicenseKey key ) {
		TagModuleBetaVersion tagBetaRelease = ( TagModuleBetaVersion ) key
				.getTag( LicenseTagType.MODULE_BETA_RELEASE );
		return null != tagBetaRelease ? tagBetaRelease.getValue() : null;
	}

	/**
	 * Returns null when the tag is absent, else a two-element array: index 0 is the subscribe
	 * flag, index 1 the HTML flag.
	 */
	public static boolean[] getSubscribeStatus( LicenseKey key ) {
		TagSubscribeNewsletter tagSubscribeNewsletter = ( TagSubscribeNewsletter ) key
				.getTag( LicenseTagType.SUBSCRIBE_NEWSLETTER );
		if ( null == tagSubscribeNewsletter ) {
			return null;
		}
		boolean subscribe = tagSubscribeNewsletter.getSubscribeNewsletter();
		boolean html = tagSubscribeNewsletter.getHtml();
		return new boolean[] { subscribe, html };
	}

	public static String getUserFirstName( LicenseKey key ) {
		TagUserFirstName tagUserFirstName = ( TagUserFirstName ) key
				.getTag( LicenseTagType.USER_FIRST_NAME );
		return null != tagUserFirstName ? tagUserFirstName.getValue() : null;

	}

	public static String getUserLastName( LicenseKey key ) {
		TagUserLastName tagUserLastName = ( TagUserLastName ) key
				.getTag( LicenseTagType.USER_LAST_NAME );
		return null != tagUserLastName ? tagUserLastName.getValue() : null;

	}

	public static String getUserEmail( LicenseKey key ) {
		TagUserEmail tagUserEmail = ( TagUserEmail ) key.getTag( LicenseTagType.USER_EMAIL );
		return ( null != tagUserEmail ) ? tagUserEmail.getValue() : null;

	}

	public static String getLicenseType( LicenseKey key ) {
		KeyType type = key.getType();
		return type.getName();
	}

	public static Date getCreationDate( LicenseKey key ) {
		TagCreationDate tagCreationDate = ( TagCreationDate ) key
				.getTag( LicenseTagType.CREATION_DATE );
		return null != tagCreationDate ? tagCreationDate.getValue() : null;

	}

	public static Date getExpirationDate( LicenseKey key ) {
		TagExpirationDate tagExpirationDate = ( TagExpirationDate ) key
				.getTag( LicenseTagType.EXPIRATION_DATE );
		return null != tagExpirationDate ? tagExpirationDate.getValue() : null;
	}

	/**
	 * Overload that reads the host name stored in a key, not the local machine's; null when
	 * absent.
	 */
	public static String getHostName( LicenseKey key ) {
		TagMachineHostName tagHostName = ( TagMachineHostName ) key
				.getTag( LicenseTagType.MACHINE_HOST_NAME );
		return tagHostName != null ? tagHostName.getValue() : null;
	}

	public static String getOsName( LicenseKey key ) {
		TagMachineOsName tagOsName = ( TagMachineOsName ) key
				.getTag( LicenseTagType.MACHINE_OS_NAME );
		return null != tagOsName ? tagOsName.getValue() : null;

	}

	/**
	 * Turns a product into module tags: the name always, the edition when set, the major when set,
	 * and with includeMinorMicroBetaVersion also minor, micro and a non-empty beta. The list order
	 * is the order in which the tags are later added to a key. The edition must be a
	 * ProductEditionImpl and the version non-null.
	 */
	public static LicenseTag[] getModuleTags( Product module, boolean includeMinorMicroBetaVersion ) {
		List moduleTagList = CollectionFactory.createArrayList();

		TagModuleName moduleName = new TagModuleName( module.getName() );
		moduleTagList.add( moduleName );

		ProductEditionImpl edition = (ProductEditionImpl) module.getEdition();
		if ( null != edition ) {
			TagModuleEdition moduleEdition = new TagModuleEdition( edition.getBitMask() );
			moduleTagList.add( moduleEdition );
		}
		ProductVersion version = module.getVersion();
		Integer major = version.getMajor();
		if ( null != major ) {
			TagModuleMajorVersion moduleMajor = new TagModuleMajorVersion( (int) major );
			moduleTagList.add( moduleMajor );

		}
		if ( includeMinorMicroBetaVersion ) {
			Integer minor = version.getMinor();
			if ( null != minor ) {
				int minorVersion = minor;
				TagModuleMinorVersion moduleMinor = new TagModuleMinorVersion( minorVersion );
				moduleTagList.add( moduleMinor );

			}
			Integer micro = version.getMicro();
			if ( null != micro ) {
				int microVersion = micro;
				TagModuleMicroVersion moduleMicro = new TagModuleMicroVersion( microVersion );
				moduleTagList.add( moduleMicro );

			}
			String betaVersion = version.getBeta();
			// Empty beta strings are skipped here; getApplicationTags skips only a null beta.
			if ( !Strings.isEmpty( betaVersion ) ) {
				TagModuleBetaVersion moduleBeta = new TagModuleBetaVersion( betaVersion );
				moduleTagList.add( moduleBeta );

			}
		}

		LicenseTag[] moduleTags = (LicenseTag[]) (LicenseTag[]) moduleTagList
				.toArray( new LicenseTag[moduleTagList.size()] );
		return moduleTags;
	}

	/**
	 * Two sources for the same tag kinds. With no application object, the existing tag objects are
	 * copied out of keyToRegister, each only if present, in the order name, major, edition, then
	 * optionally minor, micro, beta. With an application, fresh tags are built in the order name,
	 * edition, major, then the optional ones.
	 */
	public static LicenseTag[] getApplicationTags( Product application,
			boolean includeMinorMicroBetaVersion, LicenseKey keyToRegister ) {
		List tagList = CollectionFactory.createArrayList();

		// On this path keyToRegister must be non-null, since every tag is read from it.
		if ( null == application ) {
			TagApplicationName applicationName = ( TagApplicationName ) keyToRegister
					.getTag( LicenseTagType.APPLICATION_NAME );
			if ( applicationName != null ) {
				tagList.add( applicationName );
			}
			TagApplicationMajorVersion applicationMajor = ( TagApplicationMajorVersion ) keyToRegister
					.getTag( LicenseTagType.APPLICATION_MAJOR_RELEASE );
			if ( applicationMajor != null ) {
				tagList.add( applicationMajor );
			}
			TagApplicationEdition applicationEdition = ( TagApplicationEdition ) keyToRegister
					.getTag( LicenseTagType.APPLICATION_EDITION );
			if ( applicationEdition != null ) {
				tagList.add( applicationEdition );
			}
			if ( includeMinorMicroBetaVersion ) {
				TagApplicationMinorVersion applicationMinor = ( TagApplicationMinorVersion ) keyToRegister
						.getTag( LicenseTagType.APPLICATION_MINOR_RELEASE );
				if ( applicationMinor != null ) {
					tagList.add( applicationMinor );
				}

				TagApplicationMicroVersion applicationMicro = ( TagApplicationMicroVersion ) keyToRegister
						.getTag( LicenseTagType.APPLICATION_MICRO_RELEASE );
				if ( applicationMicro != null ) {
					tagList.add( applicationMicro );
				}

				TagApplicationBetaVersion applicationBeta = ( TagApplicationBetaVersion ) keyToRegister
						.getTag( LicenseTagType.APPLICATION_BETA_RELEASE );
				if ( applicationBeta != null ) {
					tagList.add( applicationBeta );
				}
			}

		} else {
			TagApplicationName applicationNameTag = new TagApplicationName( application.getName() );
			tagList.add( applicationNameTag );
			ProductEditionImpl edition = (ProductEditionImpl) application.getEdition();

			if ( null != edition ) {
				TagApplicationEdition applicationEditionTag = new TagApplicationEdition(
						edition.getBitMask() );
				tagList.add( applicationEditionTag );

			}
			// The major must be non-null here, because intValue is called on it; unlike the module
			// path, the major tag is added unconditionally.
			ProductVersion version = application.getVersion();
			TagApplicationMajorVersion applicationMajorTag = new TagApplicationMajorVersion(
					version.getMajor().intValue() );
			tagList.add( applicationMajorTag );
			if ( includeMinorMicroBetaVersion ) {
				Integer minor = version.getMinor();
				if ( null != minor ) {
					int minorVersion = minor;
					TagApplicationMinorVersion applicationMinorTag = new TagApplicationMinorVersion(
							minorVersion );
					tagList.add( applicationMinorTag );
				}
				Integer micro = version.getMicro();
				if ( null != micro ) {
					int microVersion = micro;
					TagApplicationMicroVersion apllicationMicroTag = new TagApplicationMicroVersion(
							microVersion );
					tagList.add( apllicationMicroTag );
				}
				String betaVersion = version.getBeta();
				// A beta of "" still yields a tag on this path.
				if ( null != betaVersion ) {
					TagApplicationBetaVersion applicationBetaTag = new TagApplicationBetaVersion(
							betaVersion );
					tagList.add( applicationBetaTag );
				}
			}
		}
		LicenseTag[] tags = (LicenseTag[]) (LicenseTag[]) tagList.toArray( new LicenseTag[tagList
				.size()] );
		return tags;
	}

	/**
	 * Builds user tags by level. Names, email, company and salutation are skipped when
	 * Strings.isEmpty reports them empty, but the country code is skipped only when null. The
	 * customer is read only when the level is not CUSTOMER_DATA_NONE, so with NONE a null customer
	 * is not touched.
	 */
	public static LicenseTag[] getCustomerTags( Customer customer, int customerDataToInclude ) {
		List tagList = CollectionFactory.createArrayList();
		if ( customerDataToInclude != CUSTOMER_DATA_NONE ) {
			String firstName = customer.getFirstName();
			if ( !Strings.isEmpty( firstName ) ) {
				tagList.add( new TagUserFirstName( firstName ) );
			}
			String lastName = customer.getLastName();
			if ( !Strings.isEmpty( lastName ) ) {
				tagList.add( new TagUserLastName( lastName ) );
			}
			String email = customer.getEmail();
			if ( !Strings.isEmpty( email ) ) {
				tagList.add( new TagUserEmail( email ) );
			}
			if ( customerDataToInclude != CUSTOMER_DATA_NAME_EMAIL ) {
				String customerCompany = customer.getCompany();
				if ( !Strings.isEmpty( customerCompany ) ) {
					tagList.add( new TagUserCompany( customerCompany ) );
				}
				String customerSalutation = customer.getSalutation();
				if ( !Strings.isEmpty( customerSalutation ) ) {
					tagList.add( new TagUserSalutation( customerSalutation ) );
				}
				// A missing postal address counts as no country.
				PostalAddress postalAddress = customer.getPostalAddress();
				String countryCode = ( postalAddress != null ) ? postalAddress.getCountryCode()
						: null;
				if ( countryCode != null ) {
					tagList.add( new TagUserCountry( countryCode ) );
				}
			}
		}

		LicenseTag[] tags = (LicenseTag[]) (LicenseTag[]) tagList.toArray( new LicenseTag[tagList
				.size()] );
		return tags;
	}

	/**
	 * Host and OS name are always added; domain, IP and OS version only when hostAndOsNameOnly is
	 * false. Values go in exactly as the machine returns them, with no check for null or empty.
	 */
	public static LicenseTag[] getMachineTags( Machine machine, boolean hostAndOsNameOnly ) {
		List tagList = CollectionFactory.createArrayList();
		tagList.add( new TagMachineHostName( machine.getHostName() ) );
		tagList.add( new TagMachineOsName( machine.getOsName() ) );
		if ( !hostAndOsNameOnly ) {
			tagList.add( new TagMachineDomain( machine.getDomain() ) );
			tagList.add( new TagMachineIp( machine.getIp() ) );
			tagList.add( new TagMachineOsVersion( machine.getOsVersion() ) );
		}
		LicenseTag[] tags = (LicenseTag[]) (LicenseTag[]) tagList.toArray( new LicenseTag[tagList
				.size()] );
		return tags;
	}

	public static InetAddress getIpAllMask() {
		InetAddress localIp = LicenseUtils.getLocalInetAddress();
		byte[] localAddress = localIp.getAddress();
		byte[] maskAddress = new byte[localAddress.length];
		Arrays.fill( maskAddress, (byte) 255 );
		InetAddress mask = null;
		try {
			mask = InetAddress.getByAddress( maskAddress );
		} catch ( UnknownHostException e ) {
			LOGGER.error( null );
		}
		return mask;
	}

	public static String getUserCompany( LicenseKey key ) {
		TagUserCompany tagUserCompany = ( TagUserCompany ) key
				.getTag( LicenseTagType.USER_COMPANY );
		return tagUserCompany != null ? tagUserCompany.getValue() : null;

	}

	public static String getUserCountry( LicenseKey key ) {
		TagUserCountry tagUserCountry = ( TagUserCountry ) key
				.getTag( LicenseTagType.USER_COUNTRY );
		return tagUserCountry != null ? tagUserCountry.getValue() : null;
	}

	public static String getUserSalutation( LicenseKey key ) {
		TagUserSalutation tagUserSalutation = ( TagUserSalutation ) key
				.getTag( LicenseTagType.USER_SALUTATION );
		return tagUserSalutation != null ? tagUserSalutation.getValue() : null;
	}

	public static String getMachineDomain( LicenseKey key ) {
		TagMachineDomain tagMachineDomain = ( TagMachineDomain ) key
				.getTag( LicenseTagType.MACHINE_DOMAIN );
		return ( null != tagMachineDomain ) ? tagMachineDomain.getValue() : null;
	}

	public static String getMachineOsVersion( LicenseKey key ) {
		TagMachineOsVersion tagMachineOsVersion = ( TagMachineOsVersion ) key
				.getTag( LicenseTagType.MACHINE_OS_VERSION );
		return ( null != tagMachineOsVersion ) ? tagMachineOsVersion.getValue() : null;
	}

	/**
	 * Only the first IP held by the tag; getIpRanges returns the full ranges.
	 */
	public static String getMachineIp( LicenseKey key ) {
		TagMachineIp tagMachineIp = ( TagMachineIp ) key.getTag( LicenseTagType.MACHINE_IP );
		return ( null != tagMachineIp ) ? tagMachineIp.getFirstIp() : null;
	}

	/**
	 * Null, not an empty array, when the key has no MACHINE_IP tag.
	 */
	public static IpRange[] getIpRanges( LicenseKey key ) {
		TagMachineIp tagMachineIp = ( TagMachineIp ) key.getTag( LicenseTagType.MACHINE_IP );
		if ( tagMachineIp == null ) {
			return null;
		}
		IpRange[] ipRanges = tagMachineIp.getIpRanges();
		return ipRanges;
	}

	public static Integer getApplicationMinorRelease( LicenseKey key ) {
		TagApplicationMinorVersion tagApplicationMinorRelease = ( TagApplicationMinorVersion ) key
				.getTag( LicenseTagType.APPLICATION_MINOR_RELEASE );
		Integer minor = getValueFromTagNumber( tagApplicationMinorRelease );
		return minor;
	}

	public static Integer getApplicationMicroRelease( LicenseKey key ) {
		TagApplicationMicroVersion tagApplicationMicroRelease = ( TagApplicationMicroVersion ) key
				.getTag( LicenseTagType.APPLICATION_MICRO_RELEASE );
		Integer micro = getValueFromTagNumber( tagApplicationMicroRelease );
		return micro;
	}

	public static String getApplicationBetaRelease( LicenseKey key ) {
		TagApplicationBetaVersion tagApplicationBetaRelease = ( TagApplicationBetaVersion ) key
				.getTag( LicenseTagType.APPLICATION_BETA_RELEASE );
		String beta = ( null != tagApplicationBetaRelease ) ? tagApplicationBetaRelease.getValue()
				: null;
		return beta;
	}

	/**
	 * Both upgrade getters read UPDATE_REQUIREMENTS; a non-empty product name here is what
	 * isUpdateOrUpgradeKey treats as marking an update or upgrade key.
	 */
	public static String getUpgradeProductName( LicenseKey key ) {
		TagUpdateRequirements tagUpdateRequirements = ( TagUpdateRequirements ) key
				.getTag( LicenseTagType.UPDATE_REQUIREMENTS );
		String name = ( null != tagUpdateRequirements ) ? tagUpdateRequirements.getProductName()
				: null;
		return name;
	}

	public static String getUpgradeProductEditionShortName( LicenseKey key ) {
		TagUpdateRequirements tagUpdateRequirements = ( TagUpdateRequirements ) key
				.getTag( LicenseTagType.UPDATE_REQUIREMENTS );
		String name = ( null != tagUpdateRequirements ) ? tagUpdateRequirements
				.getEditionShortName() : null;
		return name;
	}

	/**
	 * Uses the application editions, never the module editions.
	 */
	public static String getProductEditionsAsText( LicenseKey key ) {
		ProductEdition[] editions = getApplicationEditions( key );
		String editionsText = getProductEditionsAsText( editions );
		return editionsText;
	}

	/**
	 * Joins short names with ", ": editions named "A" and "B" give "A, B", a single edition gives
	 * just its name, and an empty array gives "". The separator is set only after the first
	 * append, so no leading comma appears.
	 */
	public static String getProductEditionsAsText( ProductEdition[] editions ) {
		StringBuffer buffer = new StringBuffer();
		String separator = "";
		for ( int editionIndex = 0; editionIndex < editions.length; editionIndex++ ) {
			ProductEdition edition = editions[editionIndex];
			buffer.append( separator );
			buffer.append( edition.getShortName() );
			separator = ", ";
		}
		String editionsText = new String( buffer );
		return editionsText;
	}

	/**
	 * Unwraps a nested key: the CONCURRENT_KEY tag's encrypted bytes are Base64-encoded and
	 * decrypted by the cipher client. Returns null when the tag or its bytes are missing, or when
	 * decryption throws LicenseException, which is logged. getLicenseKeyDescription calls it on
	 * any key and treats null as "nothing nested".
	 */
	public static LicenseKey getConcurrentKey( LicenseKey concurrentLicenseKey ) {
		String concurrentClientAsciiKey = getConcurrentClientKeyAsString( concurrentLicenseKey );
		LicenseKey clientLicenseKey = null;
		if ( null != concurrentClientAsciiKey ) {
			try {
				LicenseCipherClient licenseCipher = LicenseCipherClient.getInstance();
				clientLicenseKey = licenseCipher.decryptKeyFromServer( concurrentClientAsciiKey );
			} catch ( LicenseException e ) {
				LOGGER.error( "", e );
			}

		}
		return clientLicenseKey;
	}

	public static String getConcurrentClientKeyAsString( LicenseKey serverConcurrentLicense ) {
		TagConcurrentKey concurrentClientKeyTag = (TagConcurrentKey) serverConcurrentLicense
				.getTag( LicenseTagType.CONCURRENT_KEY );
		return getConcurrentClientKeyAsString( concurrentClientKeyTag );

	}

	/**
	 * A null tag and a null payload both give null.
	 */
	public static String getConcurrentClientKeyAsString( TagConcurrentKey concurrentClientKeyTag ) {
		byte[] concurrentClientKey = ( null != concurrentClientKeyTag ) ? concurrentClientKeyTag
				.getEncryptedFloatingKey() : null;
		String concurrentClientAsciiKey = null;
		if ( null != concurrentClientKey ) {
			concurrentClientAsciiKey = Base64Codec.encode( concurrentClientKey );
		}
		return concurrentClientAsciiKey;
	}

	/**
	 * Boxed value, or null when the key sets no maximum lease period.
	 */
	public static Long getLeaseLicenseMaxDurationInMs( LicenseKey licenseKey ) {
		LicenseTag leaseLicensePeriod = licenseKey
				.getTag( LicenseTagType.LEASE_LICENSE_MAX_PERIOD_IN_MS );
		if ( leaseLicensePeriod == null ) {
			return null;
		}
		return new Long(
				( (TagLeaseLicenseMaxPeriodInMs) leaseLicensePeriod ).getValue() );
	}

	/**
	 * Two keys are comparable only when both their application names and their module names match
	 * under Strings.equals.
	 */
	public static boolean comparable( LicenseKey a, LicenseKey b ) {
		String applicationNameA = getApplicationName( a );
		String applicationNameB = getApplicationName( b );
		String moduleNameA = getModuleName( a );
		String moduleNameB = getModuleName( b );
		boolean comparable = Strings.equals( applicationNameA, applicationNameB )
				&& Strings.equals( moduleNameA, moduleNameB );
		return comparable;
	}

	/**
	 * Starts a REGISTRATION key tied to the serial number's database id, then adds the full
	 * customer data, the full machine data and a creation date tag, in that order. A null machine
	 * is replaced by a freshly constructed Machine, carrying whatever its default constructor
	 * sets.
	 */
	private static LicenseKey getRegistrationData( long serialNumberDbId, Customer customer,
			Machine machine ) {
		if ( null == machine ) {
			machine = new Machine();
		}
		LicenseKey registrationData = new LicenseKey( KeyType.REGISTRATION, false, false, 0,
				serialNumberDbId );

		LicenseTag[] customerTags = getCustomerTags( customer, CUSTOMER_DATA_FULL );
		registrationData.addTags( customerTags );

		LicenseTag[] machineTags = getMachineTags( machine, false );
		registrationData.addTags( machineTags );
		registrationData.addTag( new TagCreationDate() );
		return registrationData;
	}

	/**
	 * Null when the key has no CONCURRENT_LICENSE_COUNT tag; isConcurrentLicense relies on exactly
	 * this null test.
	 */
	public static Long getConcurrentLicenseClientKeyCount( LicenseKey concurrentLicenseKey ) {
		TagConcurrentLicenseCount concurrentClientKeyCountTag = (TagConcurrentLicenseCount) concurrentLicenseKey
				.getTag( LicenseTagType.CONCURRENT_LICENSE_COUNT );
		Long concurrentClientKeyCount = ( null != concurrentClientKeyCountTag ) ? new Long(
				concurrentClientKeyCountTag.getValue() ) : null;
		return concurrentClientKeyCount;
	}

	public static Long getConcurrentServerKeyId( LicenseKey concurrentLicenseKey ) {
		TagConcurrentServerKeyId tagConcurrentServerKeyId = (TagConcurrentServerKeyId) concurrentLicenseKey
				.getTag( LicenseTagType.CONCURRENT_SERVER_KEY_ID );
		Long concurrentServerKeyId = ( null != tagConcurrentServerKeyId ) ? new Long(
				tagConcurrentServerKeyId.getConcurrentServerKeyId() ) : null;
		return concurrentServerKeyId;
	}

	/**
	 * Map of leases currently lent out, or null when the key has no such tag;
	 * getOrCreateLicenseKeyContainer gives new containers an empty map here.
	 */
	public static Map getLentLeaseLicenseMap( LicenseKey leaseLicenseKey ) {
		TagLentLeaseLicenseMap tagLentLeaseLicenseMap = ( TagLentLeaseLicenseMap ) leaseLicenseKey
				.getTag( LicenseTagType.LENT_LEASE_LICENSE_MAP );
		Map returnMap = ( null != tagLentLeaseLicenseMap ) ? tagLentLeaseLicenseMap.getMap() : null;
		return returnMap;
	}

	/**
	 * True only for EVALUATION keys whose nested concurrent key decrypts; keys of other types skip
	 * the decryption.
	 */
	public static boolean checkForConcurrentEvaluationLicense( LicenseKey licenseKey ) {
		KeyType licenseKeyType = licenseKey.getType();
		if ( KeyType.EVALUATION.equals( licenseKeyType ) ) {
			LicenseKey concurrentClientKey = getConcurrentKey( licenseKey );
			return ( concurrentClientKey != null );
		}
		return false;
	}

	public static Long getAvailableLeaseLicenseCount( LicenseKey licenseKey ) {
		TagAvailableLeaseLicenseCount availableLicenseLicenseCount = (TagAvailableLeaseLicenseCount) licenseKey
				.getTag( LicenseTagType.LEASE_AVAILABLE_LICENSES_COUNT );
		Long returnValue = ( null != availableLicenseLicenseCount ) ? new Long(
				availableLicenseLicenseCount.getValue() ) : null;
		return returnValue;
	}

	/**
	 * Returns the tag object itself, or null, rather than a value taken from it.
	 */
	public static TagAdditionalConcurrentLicenseInformation getAdditionalConcurrentLicenseInformation(
			LicenseKey licenseKey ) {
		TagAdditionalConcurrentLicenseInformation tagAdditionalConcurrentLicenseInformation = (TagAdditionalConcurrentLicenseInformation) licenseKey
				.getTag( LicenseTagType.CONCURRENT_ADDITIONAL_LICENSE_INFORMATION );
		return tagAdditionalConcurrentLicenseInformation;
	}

	/**
	 * Free leases equal the client key count from the decrypted key minus the entries in the lent
	 * map: 10 client keys with 3 lent give 7. A null container gives -1. The container must carry
	 * the lent map, since size is called on it without a null check. When the count is unknown,
	 * its -1 is still reduced by the number lent, so the result is -1 only when nothing is lent.
	 */
	public static int getAvailableLeaseLicenseCountFromContainer( LicenseKey licenseKeyContainer ) {
		if ( null == licenseKeyContainer ) {
			return -1;
		}
		int clientKeyCount = getConcurrentClientKeyCountFromContainer( licenseKeyContainer );
		Map lentLeaseLicenseMap = getLentLeaseLicenseMap( licenseKeyContainer );
		int numberOfLentLicenses = lentLeaseLicenseMap.size();
		int numberOfAvailableLicenses = clientKeyCount - numberOfLentLicenses;
		return numberOfAvailableLicenses;
	}

	/**
	 * Decrypts the nested key and reads its client count, narrowed to int by intValue; -1 when
	 * that key has no count tag. The container must hold a nested key that decrypts, because
	 * getConcurrentKey returns null otherwise and that null is passed straight on.
	 */
	public static int getConcurrentClientKeyCountFromContainer( LicenseKey licenseKeyContainer ) {
		LicenseKey leaseLicenseKey = getConcurrentKey( licenseKeyContainer );
		Long concurrentClientKeyCount = LicenseUtils
				.getConcurrentLicenseClientKeyCount( leaseLicenseKey );
		if ( concurrentClientKeyCount == null ) {
			return -1;
		}
		int clientKeyCount = concurrentClientKeyCount.intValue();
		return clientKeyCount;
	}

	/**
	 * Wraps a key in a new LICENSE_KEY_CONTAINER. The key's RSA ASCII form is Base64-decoded into
	 * the bytes of a CONCURRENT_KEY tag, and getConcurrentKey later Base64-encodes those bytes
	 * again before decrypting.
	 */
	public static LicenseKey createConcurrentKeyContainer( LicenseKey key ) {
		String rsaAscii = key.getRsaAscii();
		TagConcurrentKey tagConcurrentKey = new TagConcurrentKey( Base64Codec.decode( rsaAscii ) );
		LicenseKey licenseKeyContainer = new LicenseKey( KeyType.LICENSE_KEY_CONTAINER );
		licenseKeyContainer.addTag( tagConcurrentKey );
		return licenseKeyContainer;
	}

	/**
	 * True exactly when the key has a CONCURRENT_LICENSE_COUNT tag; the count's value plays no
	 * part, so a count of 0 still counts.
	 */
	public static boolean isConcurrentLicense( LicenseKey licenseKey ) {
		Long floatingLicenseCount = LicenseUtils.getConcurrentLicenseClientKeyCount( licenseKey );
		if ( floatingLicenseCount == null ) {
			return false;
		}
		return true;
	}

	/**
	 * A key that is already a container is returned as is, so calling this twice does not nest
	 * containers. Any other key is wrapped and given an empty lent-lease map. It is then handed to
	 * ConcurrentKeyManagerImpl.encryptFloatingLicenseKey after both tags are in place. A null key
	 * gives null.
	 */
	public static LicenseKey getOrCreateLicenseKeyContainer( LicenseKey licenseKey )
			throws LicenseException {
		if ( licenseKey == null ) {
			return null;
		}
		LicenseKey licenseKeyContainer;
		KeyType keyType = licenseKey.getType();
		if ( KeyType.LICENSE_KEY_CONTAINER.equals( keyType ) ) {
			licenseKeyContainer = licenseKey;
		} else {
			licenseKeyContainer = createConcurrentKeyContainer( licenseKey );
			// The TreeMap keeps lent entries sorted by key;
			// getAvailableLeaseLicenseCountFromContainer depends on this map being present.
			TagLentLeaseLicenseMap tagLentLeaseLicenseMap = new TagLentLeaseLicenseMap( new TreeMap() );
			licenseKeyContainer.addTag( tagLentLeaseLicenseMap );
			ConcurrentKeyManagerImpl.encryptFloatingLicenseKey( licenseKeyContainer );
		}
		return licenseKeyContainer;
	}

	/**
	 * An explicit UPDATE_MAJOR_RELEASE tag wins. Otherwise the application major release is used,
	 * one lower for an update key: application major 5 with the required edition among the key's
	 * editions gives 4, and without it gives 5. On the update-key path the application major tag
	 * must be present, since intValue is called on it.
	 */
	public static Integer getUpdateApplicationMajorVersion( LicenseKey updateKey ) {
		Integer requiredApplicationMajorVersion = getApplicationMajorRelease( updateKey );
		Integer updateMajorRelease = getUpdateMajorRelease( updateKey );
		if ( null != updateMajorRelease ) {
			return updateMajorRelease;
		}
		boolean isUpdateKey = isUpdateKey( updateKey );
		if ( isUpdateKey ) {
			requiredApplicationMajorVersion = new Integer( requiredApplicationMajorVersion
					.intValue() - 1 );
		}
		return requiredApplicationMajorVersion;
	}

	/**
	 * True when the edition named in the update requirements is among the key's application
	 * editions. The exception is a key whose update major release equals its application major
	 * release, which is not treated as an update key even then.
	 */
	private static boolean isUpdateKey( LicenseKey updateKey ) {
		String upgradeProductEditionShortName = getUpgradeProductEditionShortName( updateKey );
		ProductEdition[] applicationEditions = getApplicationEditions( updateKey );
		List list = Arrays.asList( applicationEditions );
		boolean sameEditions = list.contains( ProductEditionImpl.get( upgradeProductEditionShortName ) );

		Integer updateMajorRelease = getUpdateMajorRelease( updateKey );
		if ( updateMajorRelease != null ) {
			Integer applicationMajorRelease = getApplicationMajorRelease( updateKey );
			if ( updateMajorRelease.equals( applicationMajorRelease ) && sameEditions ) {
				return false;
			}
		}
		return sameEditions;
	}

	/**
	 * Decided only by a non-empty upgrade product name in UPDATE_REQUIREMENTS; a null key gives
	 * false.
	 */
	public static boolean isUpdateOrUpgradeKey( LicenseKey key ) {
		if ( key == null ) {
			return false;
		}
		boolean withUpdateKeyPanel = false;
		String upgradeProductName = LicenseUtils.getUpgradeProductName( key );
		if ( !Strings.isEmpty( upgradeProductName ) ) {
			withUpdateKeyPanel = true;
		}
		return withUpdateKeyPanel;
	}

	/**
	 * Returns null for a null key or one that is not an update or upgrade key. Otherwise it
	 * reports the required product name, edition short name and major version, plus whether a
	 * concurrent license is still needed. That flag starts true only for concurrent keys and is
	 * cleared in three cases: the key already matches the required edition, version and nested
	 * application name; the required edition does not enable concurrent licensing; or the
	 * requirements tag does not demand a concurrent key.
	 */
	public static UpgradeRequirements getUpgradeRequirements( LicenseKey updateKey ) {
		if ( updateKey == null ) {
			return null;
		}
		boolean isUpdateOrUpgrade = isUpdateOrUpgradeKey( updateKey );
		if ( !isUpdateOrUpgrade ) {
			return null;
		}

		boolean concurrentLicense = LicenseUtils.isConcurrentLicense( updateKey );

		String requiredProductName = LicenseUtils.getUpgradeProductName( updateKey );
		String requiredProductEditionShortName = LicenseUtils
				.getUpgradeProductEditionShortName( updateKey );
		Integer requiredApplicationMajorVersion = LicenseUtils
				.getUpdateApplicationMajorVersion( updateKey );
		// This branch needs the application major tag, and a nested key that decrypts to a key
		// with an application name, since both are dereferenced without null checks.
		if ( concurrentLicense ) {
			boolean sameEdition = LicenseUtils.applicationEditionContainsEditionShort( updateKey,
					requiredProductEditionShortName );

			Integer applicationMajorRelease = LicenseUtils.getApplicationMajorRelease( updateKey );
			boolean sameVersion = applicationMajorRelease.equals( requiredApplicationMajorVersion );

			LicenseKey concurrentKey = LicenseUtils.getConcurrentKey( updateKey );
			String applicationName = LicenseUtils.getApplicationName( concurrentKey );

			ProductEditionImpl productEdition = ProductEditionImpl
					.get( requiredProductEditionShortName );

			boolean needsConcurrentForUpgrade = needsConcurrendKeyForUpgrade( updateKey );
			boolean sameName = applicationName.equals( requiredProductName );

			if ( sameEdition && sameVersion && sameName && concurrentLicense ) {
				concurrentLicense = false;
			} else if ( productEdition != null && !productEdition.isConcurrentLicenseEnabled() ) {
				concurrentLicense = false;
			}

			// Overrides both outcomes above: without the requirement flag the result is false.
			if ( !needsConcurrentForUpgrade ) {
				concurrentLicense = false;
			}

		}

		return new UpgradeRequirements( requiredProductName, requiredProductEditionShortName,
				requiredApplicationMajorVersion, concurrentLicense );
	}

	/**
	 * True only when the tag exists and flags that a concurrent key is required.
	 */
	private static boolean needsConcurrendKeyForUpgrade( LicenseKey updateKey ) {
		TagUpdateRequirements updateRequirementsTag = (TagUpdateRequirements) updateKey
				.getTag( LicenseTagType.UPDATE_REQUIREMENTS );
		if ( updateRequirementsTag != null && updateRequirementsTag.isRequiresConcurrentKey() ) {
			return true;
		}
		return false;
	}

	/**
	 * Looks the edition up by short name and checks it against the key's application editions with
	 * the list's contains, which compares by equals.
	 */
	public static boolean applicationEditionContainsEditionShort( LicenseKey key,
			String editionShortName ) {
		List applicationEditionsAsList = LicenseUtils.getApplicationEditionsAsList( key );
		ProductEdition productEdition = ProductEditionImpl.get( editionShortName );
		boolean applicationEditionsContainsEdition = applicationEditionsAsList
				.contains( productEdition );
		return applicationEditionsContainsEdition;
	}

	/**
	 * Builds registration data for a serial number key or a final key. The module name is read
	 * from the key passed in before a concurrent key is swapped for its nested key, and all later
	 * reads use the nested key. A module part is added only when that name differs, ignoring case,
	 * from the application name. Tags go in as customer, machine, creation date, module, then
	 * application, and the machine data always comes from a default Machine.
	 */
	public static LicenseKey getRegistrationData( LicenseKey keyToRegister, Customer customer,
			Product application ) {
		LicenseKey registrationData;
		String moduleName = LicenseUtils.getModuleName( keyToRegister );
		// The nested key must decrypt, since it is used afterwards without a null check.
		if ( isConcurrentLicense( keyToRegister ) ) {
			keyToRegister = LicenseUtils.getConcurrentKey( keyToRegister );
		}
		Product module;
		if ( ( moduleName != null )
				&& !moduleName.equalsIgnoreCase( LicenseUtils.getApplicationName( keyToRegister ) ) ) {
			Integer moduleMajorRelease = LicenseUtils.getModuleMajorRelease( keyToRegister );
			Integer moduleMinorRelease = LicenseUtils.getModuleMinorRelease( keyToRegister );
			Integer moduleMicroRelease = LicenseUtils.getModuleMicroRelease( keyToRegister );
			String moduleBetaRelease = LicenseUtils.getModuleBetaRelease( keyToRegister );
			ProductVersion moduleVersion = ProductVersion.createProductVersion( moduleMajorRelease,
					moduleMinorRelease, moduleMicroRelease, moduleBetaRelease );
			// The module product carries no edition, so getModuleTags adds no module edition tag
			// for it.
			module = new ProductImpl( moduleName, null, moduleVersion );
		} else {
			module = null;
		}
		long serialDbId;
		KeyType keyType = keyToRegister.getType();
		// SERIAL_NUMBER keys register under their own database id, and FINAL keys under the id of
		// the serial number they reference; any other type is logged and yields null.
		if ( KeyType.SERIAL_NUMBER.equals( keyType ) ) {
			serialDbId = keyToRegister.getDbId();
		} else if ( KeyType.FINAL.equals( keyType ) ) {
			serialDbId = keyToRegister.getSerialNoDbId();
		} else {
			LOGGER.error( "cannot get serialDBID for this type of key: " + keyType );
			return null;
		}

		// Passing null for the machine makes the helper fall back to a default Machine.
		registrationData = getRegistrationData( serialDbId, customer, null );
		if ( null != module ) {
			LicenseTag[] moduleTags = getModuleTags( module, true );
			registrationData.addTags( moduleTags );

		}
		LicenseTag[] applicationTags = getApplicationTags( application, true, keyToRegister );
		registrationData.addTags( applicationTags );

		return registrationData;
	}

	/**
	 * Produces text such as "Application: <name> (<type>, expires: <date>)". A container is
	 * unwrapped once. The application name is preferred; "Plug-in: " with the module name is used
	 * only when there is no application name, and with neither only the bracketed part appears.
	 * Type and expiry always come from the once-unwrapped key.
	 */
	public static String getLicenseKeyDescription( LicenseKey licenseKey ) {
		KeyType type = licenseKey.getType();

		if ( KeyType.LICENSE_KEY_CONTAINER.equals( type ) ) {
			licenseKey = LicenseUtils.getConcurrentKey( licenseKey );
		}
		StringBuffer stringBuffer = new StringBuffer();
		String applicationName;
		String moduleName;
		// Called even on an already unwrapped key, so a second level of nesting is resolved and
		// names come from the inner key; a plain key yields null here and its own names are used.
		LicenseKey clientLicenseKey = LicenseUtils.getConcurrentKey( licenseKey );
		if ( clientLicenseKey != null ) {
			applicationName = LicenseUtils.getApplicationName( clientLicenseKey );
			moduleName = LicenseUtils.getModuleName( clientLicenseKey );
		} else {
			applicationName = LicenseUtils.getApplicationName( licenseKey );
			moduleName = LicenseUtils.getModuleName( licenseKey );
		}
		if ( applicationName != null ) {
			stringBuffer.append( "Application: " + applicationName );
		} else if ( moduleName != null ) {
			stringBuffer.append( "Plug-in: " + moduleName );
		}

		appendAdditionalLicenseKeyInformation( licenseKey, stringBuffer );
		return stringBuffer.toString();

	}

	/**
	 * Appends " (", the type, then ", expired: " or ", expires: " with the date, and ")"; without
	 * an expiration date only the type sits in the brackets. The date is printed through
	 * Date.toString.
	 */
	private static void appendAdditionalLicenseKeyInformation( LicenseKey licenseKey,
			StringBuffer stringBuffer ) {
		StringBuffer additionalInformation = new StringBuffer();
		additionalInformation.append( " (" );

		String licenseType = LicenseUtils.getLicenseType( licenseKey );
		additionalInformation.append( licenseType );

		Date expirationDate = LicenseUtils.getExpirationDate( licenseKey );
		boolean isExpired;
		if ( expirationDate != null ) {
			GregorianCalendar expirationDateCalendar = new GregorianCalendar();
			expirationDateCalendar.setTime( expirationDate );
			// Compares now with the expiry instant; a time exactly at expiry counts as not yet
			// expired.
			isExpired = GregorianCalendar.getInstance().after( expirationDateCalendar );
			additionalInformation.append( ", " );
			if ( isExpired ) {
				additionalInformation.append( "expired: " );
			} else {
				additionalInformation.append( "expires: " );
			}
			additionalInformation.append( expirationDate );
		}

		additionalInformation.append( ")" );
		stringBuffer.append( additionalInformation );
	}

	/**
	 * Formats "available/installed Licenses available", e.g. "7/10 Licenses available", with "?"
	 * in place of the installed count when the nested key has none. When the available count is
	 * exactly -1, a fixed message is returned instead. The installed count comes from the nested
	 * key decrypted here, and the available count from a second decryption inside
	 * getAvailableLeaseLicenseCountFromContainer.
	 */
	public static String getConcurrentLicenseKeyCountInformation( LicenseKey licenseKeyContainer ) {
		StringBuffer countInformation = new StringBuffer();

		LicenseKey concurrentServerKey = LicenseUtils.getConcurrentKey( licenseKeyContainer );
		Long installedLicenseCount = LicenseUtils
				.getConcurrentLicenseClientKeyCount( concurrentServerKey );

		int availableLicenses = LicenseUtils
				.getAvailableLeaseLicenseCountFromContainer( licenseKeyContainer );
		if ( availableLicenses != -1 ) {

			countInformation.append( availableLicenses ).append( '/' );

			if ( installedLicenseCount != null ) {
				countInformation.append( installedLicenseCount.toString() );
			} else {
				countInformation.append( "?" );
			}
			countInformation.append( " Licenses available" );

		} else {
			countInformation.append( "Number of available licenses could not be determined" );
		}
		return countInformation.toString();
	}

	/**
	 * Output is restricted when the product has no valid application key and the key manager
	 * reports no startups left. If the checker has no key manager, the answer is false whatever
	 * the license check found, and that check has already run by then.
	 */
	public static boolean isOutputRestricted( ProductImpl product ) {
		boolean isOutputRestricted = false;
		LicenseChecker licenseChecker = LicenseChecker.getInstance();
		boolean hasValidLicense = licenseChecker.hasValidApplicationKey( product );
		isOutputRestricted = !( hasValidLicense );
		KeyManager keyManager = licenseChecker.getKeyManager();
		if ( null == keyManager ) {
			return false;
		}
		if ( !hasValidLicense ) {
			boolean hasStartupsLeft = keyManager.hasStartupsLeft( product );
			isOutputRestricted = !( hasStartupsLeft );

		}
		return isOutputRestricted;

	}

	/**
	 * Compares the type with == rather than with equals as the rest of this class does.
	 */
	public static boolean isSerialNumber( LicenseKey key ) {
		return ( key.getType() == KeyType.SERIAL_NUMBER );

	}

	/**
	 * Returns what the key manager's hasExpiredSerialNumbers reports for the product's
	 * personalized license data, so true means expired serial numbers were found. The key manager
	 * must be a KeyManagerImpl.
	 */
	public static boolean hasExpiredSerialNumber( ProductImpl product ) {
		LicenseChecker licenseChecker = LicenseChecker.getInstance();
		KeyManager keyManager = licenseChecker.getKeyManager();
		LicenseData licenseData = LicenseKeys.getPersonalizedLicenseData( product );
		boolean hasOnlyValidSerials = ( (KeyManagerImpl) keyManager )
				.hasExpiredSerialNumbers( licenseData );
		return hasOnlyValidSerials;
	}

	/**
	 * Builds registration data through LicenseKeys, appends each extra tag in the collection's
	 * iteration order, and encrypts the whole key into text with the cipher client's AES method. A
	 * null collection adds nothing, and every element must be a LicenseTag or the cast fails.
	 */
	public static String getAsciiRegistrationData( LicenseKey keyToRegister, Product application,
			Collection addedTagCollection ) throws LicenseException {
		LicenseKey registrationData = LicenseKeys.getRegistrationData( keyToRegister, application );
		if ( null != addedTagCollection ) {
			for ( Iterator iterator = addedTagCollection.iterator(); iterator.hasNext(); ) {
				LicenseTag licenseTag = (LicenseTag) iterator.next();
				registrationData.addTag( licenseTag );

			}
		}
		String asciiRegistrationData = LicenseCipherClient.getInstance().encryptAes(
				registrationData );
		return asciiRegistrationData;
	}

	/**
	 * A key without an expiration date never expires; otherwise it is expired only once the
	 * current time is strictly after that date.
	 */
	public static boolean isKeyExpired( LicenseKey licenseKey ) {
		Date expirationDate = getExpirationDate( licenseKey );
		if ( expirationDate == null ) {
			return false;
		}
		boolean finalKeyExpired = new Date().after( expirationDate );
		return finalKeyExpired;
	}

}
