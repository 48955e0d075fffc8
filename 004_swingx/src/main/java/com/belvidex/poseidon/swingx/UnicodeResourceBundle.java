/*
 * Finds localized properties resources through a class loader and chains them into one lookup
 * order. getBundle turns the base name into a resource path and tries one suffix per candidate
 * locale, from most to least specific. It loads each file it finds with UnicodeProperties and
 * links that file's properties as the defaults of the bundle found before it. getString then asks
 * the first bundle, whose properties fall back along that chain until the key is found.
 */
package com.belvidex.poseidon.swingx;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Set;

/**
 * A resource bundle backed by UnicodeProperties.
 * The encoding of each properties file is taken from its BOM; if no BOM is present, UTF-8 is assumed.
 */
public class UnicodeResourceBundle {
    private static final String PROPERTIES_SUFFIX = ".properties";
    private String _baseName;
    private Locale _locale;
    private UnicodeProperties _properties;

    private UnicodeResourceBundle(String baseName, Locale locale, UnicodeProperties properties) {
        _baseName = baseName;
        _locale = locale;
        _properties = properties;
    }

    public static UnicodeResourceBundle getBundle(String baseName, Locale locale, ClassLoader classLoader) {
        try {
            // For de_DE with default locale en_US this yields _de_DE, _de, "", _en_US, _en; the
            // root stays ahead of the default locale's suffixes because the set keeps first
            // insertion order.
            final String[] candidateLocaleSuffixes = getCandidateLocaleSuffixes(locale);
            UnicodeResourceBundle result = null;
            // A base name such as a.b.Messages becomes a/b/Messages, so a candidate resource is
            // a/b/Messages_de.properties.
            String pathName = baseName.replaceAll("\\.", "/");
            InputStream resourceStream;
            String candidateLocaleSuffix;
            // Last bundle linked so far; the next file found becomes its parent. Missing files are
            // skipped, so the chain only holds files that exist.
            UnicodeResourceBundle current = null;
            for (int i = 0; i < candidateLocaleSuffixes.length; i++) {
                candidateLocaleSuffix = candidateLocaleSuffixes[i];
                String candidateResourceName = pathName + candidateLocaleSuffix + PROPERTIES_SUFFIX;
                resourceStream = classLoader.getResourceAsStream(candidateResourceName);
                if (resourceStream != null) {
                    BufferedInputStream bufferedResourceStream = new BufferedInputStream(resourceStream);
                    // The root suffix gives an empty spec, for which createLocale returns null.
                    String localeSpec = candidateLocaleSuffix.startsWith("_") ? candidateLocaleSuffix.substring(1) : candidateLocaleSuffix;
                    Locale currentLocale = createLocale(localeSpec);
                    UnicodeProperties properties = new UnicodeProperties();
                    try {
                        // A null charset makes load read a BOM and fall back to UTF-8.
                        properties.load(null, bufferedResourceStream);
                    } finally {
                        bufferedResourceStream.close();
                    }
                    UnicodeResourceBundle bundle = new UnicodeResourceBundle(baseName, currentLocale, properties);
                    // The first file found is returned, so lookups start at the most specific
                    // existing locale.
                    if (result == null) {
                        result = bundle;
                    } else {
                        current.setParent(bundle);
                    }
                    current = bundle;
                }
            }
            return result;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns the candidate suffixes of the given locale followed by those of the default locale,
     * most specific first, without duplicates.
     * getCandidateLocaleSuffixes(new Locale(de, DE)) starts with:
     * _de_DE, _de, [root] (root with "")
     */
    private static String[] getCandidateLocaleSuffixes(Locale locale) {
        Set<String> resultSet = new LinkedHashSet<String>();
        resultSet.addAll(getCandidateLocaleSuffixesInt(locale));
        resultSet.addAll(getCandidateLocaleSuffixesInt(Locale.getDefault()));
        final String[] result = resultSet.toArray(new String[resultSet.size()]);
        return result;
    }

    /**
     * Entries are inserted at the front, so the list starts with the most specific form and ends
     * with the root ""; country is used only with a language, and variant only with a country.
     */
    private static List<String> getCandidateLocaleSuffixesInt(Locale locale) {
        LinkedList<String> result = new LinkedList<String>();
        String languageCode = locale.getLanguage();
        String countryCode = locale.getCountry();
        String variant = locale.getVariant();
        result.add("");
        if (languageCode.length() > 0) {
            result.add(0, "_" + languageCode);
            if (countryCode.length() > 0) {
                result.add(0, "_" + languageCode + "_" + countryCode);
                if (variant.length() > 0) {
                    result.add(0, "_" + languageCode + "_" + countryCode + "_" + variant);
                }
            }
        }
        return result;
    }

    private void setParent(UnicodeResourceBundle parent) {
        // Lookups that miss in this bundle's properties continue in the parent's, and from there
        // down the rest of the chain.
        _properties.setDefaults(parent._properties);
    }

    public static Locale createLocale(String localeSpec) {
        if (localeSpec.length() == 0) {
            return null;
        }
        // The limit of three keeps underscores inside the variant, so de_DE_A_B gives variant A_B.
        String[] parts = localeSpec.split("_", 3);
        String languageCode = parts[0];
        String countryCode = parts.length > 1 ? parts[1] : "";
        String variant = parts.length > 2 ? parts[2] : "";
        Locale locale = new Locale(languageCode, countryCode, variant);
        return locale;
    }

    public String getString(String key) throws MissingResourceException {
        String property = _properties.getProperty(key);
        if (property == null) {
            // Thrown only after the whole parent chain has been searched; class name and message
            // are left empty.
            throw new MissingResourceException("", "", key);
        }
        return property;
    }
}
