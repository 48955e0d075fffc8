package com.belvidex.poseidon.util;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * The country top level domains and their countries' English names. The names come from the
 * ISO 3166 table of the Java runtime; the United Kingdom uses its domain "uk" instead of "gb".
 */
public class TopLevelDomain {

    private static final Map _byDomainName = new TreeMap();

    private static final Map _byCountry = new TreeMap();

    static {
        String[] codes = Locale.getISOCountries();
        for (int i = 0; i < codes.length; i++) {
            String country = new Locale("", codes[i]).getDisplayCountry(Locale.ENGLISH);
            String domainName = "GB".equals(codes[i]) ? "uk" : codes[i].toLowerCase(Locale.ENGLISH);
            TopLevelDomain domain = new TopLevelDomain(domainName, country);
            _byDomainName.put(domainName, domain);
            _byCountry.put(country, domain);
        }
    }

    private final String _name;

    private final String _country;

    private TopLevelDomain(String name, String country) {
        _name = name;
        _country = country;
    }

    /**
     * The domain for a name such as "de" or "UK" (any case), or null.
     */
    public static TopLevelDomain getByDomainName(String domainName) {
        return (TopLevelDomain) _byDomainName.get(domainName.toLowerCase(Locale.ENGLISH));
    }

    /**
     * The domain for an English country name as given by getCountry(), or null.
     */
    public static TopLevelDomain getByCountry(String country) {
        return (TopLevelDomain) _byCountry.get(country);
    }

    /**
     * All country names, sorted.
     */
    public static String[] getAllCountries() {
        String[] countries = (String[]) _byCountry.keySet().toArray(new String[_byCountry.size()]);
        Arrays.sort(countries);
        return countries;
    }

    /**
     * The domain name, lower case, e.g. "de".
     */
    public String getName() {
        return _name;
    }

    public String getCountry() {
        return _country;
    }

    public String toString() {
        return _name;
    }
}
