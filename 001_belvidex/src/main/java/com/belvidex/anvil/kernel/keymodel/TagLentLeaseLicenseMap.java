/*
 * Wraps a map of lent lease license data in a map tag; every constructor chains down to the one
 * that takes an explicit tag type, and the nested factory rebuilds the tag from flags and a map.
 */
package com.belvidex.anvil.kernel.keymodel;

import java.util.Map;
import java.util.TreeMap;

/**
 * Keeps a map with the info related to lent lease licenses.
 *
 */
public class TagLentLeaseLicenseMap extends LicenseTagMap {

	/**
	 * This form takes a TreeMap, while the flagged forms accept any Map.
	 */
	public TagLentLeaseLicenseMap(TreeMap map) {
		this(0, map);
	}

	public TagLentLeaseLicenseMap(long flags, Map value) {
		this(LicenseTagType.LENT_LEASE_LICENSE_MAP, flags, value);
	}

	/**
	 * Lets a caller reuse the map handling under another tag type; the other constructors fix it
	 * to LENT_LEASE_LICENSE_MAP.
	 */
	public TagLentLeaseLicenseMap(LicenseTagType type, long flags, Map value) {
		super(type, flags, value);
	}

	public static class Create extends LicenseTagMap.Create {
		
		@Override
		public LicenseTag create(long flags, Map map) {
			final TagLentLeaseLicenseMap tagLentLeaseLicenseMap = new TagLentLeaseLicenseMap(flags, map);
			return tagLentLeaseLicenseMap;
		}
		
	}
	
	@Override
	public String toString() {
        return new StringBuilder()
            .append("Tag: ").append(getClass().getName()).append("\n")
            .append("Map: ").append(getMap())
            .toString();
	}

}
