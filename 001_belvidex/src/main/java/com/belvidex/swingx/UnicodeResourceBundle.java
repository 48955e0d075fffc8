/*
 * Loads localized property files from a class loader as a chain of bundles, reading each through
 * UnicodeProperties so it is read in a detected Unicode charset. getBundle turns the base name
 * into a resource path and tries locale suffixes from most to least specific. Each bundle found is
 * linked to the next as its parent by making the parent's properties the defaults of the child's.
 * getString then looks a key up along that chain and throws MissingResourceException when the
 * lookup gives null.
 */
package com.belvidex.swingx;

import com.belvidex.poseidon.util.CollectionFactory;
import com.belvidex.poseidon.util.Strings;
import com.belvidex.poseidon.util.Utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

import org.apache.log4j.Logger;

public class UnicodeResourceBundle {

    private static final Logger LOGGER = Logger
            .getLogger("com.belvidex.swingx.UnicodeResourceBundle");

    private String _baseName;
    private Locale _locale;
    private UnicodeProperties _properties;

    private static final String PROPERTIES_SUFFIX = ".properties";

    private UnicodeResourceBundle(final String baseName, final Locale locale,
            final UnicodeProperties properties) {
        _baseName = baseName;
        _locale = locale;
        _properties = properties;
    }

    /**
     * Returns null instead of throwing when no candidate file exists or when reading one fails;
     * the failure is logged.
     */
    public static UnicodeResourceBundle getBundle(final String baseName, final Locale locale,
            final ClassLoader classLoader) throws MissingResourceException {
        try {
            final String[] candidateLocaleSuffixes = getCandidateLocaleSuffixes(locale);
            UnicodeResourceBundle result = null;
            // Turns a dotted base name into a resource path: "a.b.Msg" with suffix "_de" gives
            // "a/b/Msg_de.properties".
            final String pathName = baseName.replaceAll("\\.", "/");

            UnicodeResourceBundle current = null;
            for (int i = 0; i < candidateLocaleSuffixes.length; i++) {
                final String candidateLocaleSuffix = candidateLocaleSuffixes[i];
                final String candidateResourcenName = pathName + candidateLocaleSuffix
                        + PROPERTIES_SUFFIX;
                final InputStream resourceStream = classLoader
                        .getResourceAsStream(candidateResourcenName);
                if (resourceStream != null) {
                    final BufferedInputStream bufferedResourceStream = new BufferedInputStream(
                            resourceStream);
                    final String localeSpec = candidateLocaleSuffix.startsWith("_")
                            ? candidateLocaleSuffix.substring(1) : candidateLocaleSuffix;
                    // The bundle's locale is that of the file found, not the one requested.
                    final Locale currentLocale = Utils.createLocale(localeSpec);
                    final UnicodeProperties properties = new UnicodeProperties();
                    try {
                        // With a null charset, each file's encoding comes from its byte order mark
                        // or falls back to UTF-8; BufferedInputStream supplies the mark and reset
                        // this needs.
                        properties.load(null, bufferedResourceStream);
                    } finally {
                        bufferedResourceStream.close();
                    }
                    final UnicodeResourceBundle bundle = new UnicodeResourceBundle(baseName,
                            currentLocale, properties);
                    if (result == null) {
                        // first item
                        result = bundle;
                    } else {
                        // Makes this file the fallback of the one found before it, so lookups fall
                        // through in candidate order.
                        current.setParent(bundle);
                    }
                    current = bundle;
                }
            }
            return result;
        } catch (IOException e) {
            LOGGER.error("Log (not throw) Error: MissingResourceException", e);
            return null;
        }
    }

    public String getString(final String key) {
        final String property = _properties.getProperty(key);
        if (property == null) {
            // Only the key is filled in; the class name and message are empty.
            throw new MissingResourceException("", "", key);
        }
        return property;
    }

    /**
     * Returns the keys of this bundle's own file only; parent keys are not included.
     */
    public List getKeys() {
        return _properties.getKeys();
    }

    /**
     * @return the array with the candidates for resource bundle names. The first item has the
     *         highest priority.
     */
    private static String[] getCandidateLocaleSuffixes(final Locale locale) {
        // LinkedHashSet keeps first-seen order and drops repeats. Requested de_DE with default
        // en_US gives _de_DE, _de, the empty suffix, _en_US, _en.
        final Set set = new LinkedHashSet<>();
        set.addAll(getCandidateLocaleSuffixesInt(locale));
        set.addAll(getCandidateLocaleSuffixesInt(Locale.getDefault()));
        final String[] result = (String[]) (String[]) set.toArray(new String[set.size()]);
        return result;
    }

    private static List getCandidateLocaleSuffixesInt(final Locale locale) {
        final List result = CollectionFactory.createLinkedList();
        final String languageCode = locale.getLanguage();
        final String countryCode = locale.getCountry();
        final String variant = locale.getVariant();

        // Builds the list most specific first by inserting at the front. Country and variant each
        // add a suffix only when the levels above them are present.
        result.add("");
        if (! Strings.isEmpty(languageCode)) {
            result.add(0, "_" + languageCode);
            if (! Strings.isEmpty(countryCode)) {
                result.add(0, "_" + languageCode + "_" + countryCode);
                if (! Strings.isEmpty(variant)) {
                    result.add(0, "_" + languageCode + "_" + countryCode + "_" + variant);
                }
            }
        }
        return result;
    }

    public void setParent(final UnicodeResourceBundle parent) {
        // Links through the properties' defaults, so a getProperty miss falls back to the parent.
        _properties.setDefaults(parent._properties);
    }

    public Locale getLocale() {
        return _locale;
    }

}
