package com.belvidex.poseidon.idraw.foundation.persistence;

import java.util.LinkedHashMap;

/**
 * The named properties stored with a figure.
 */
public class PersistentProperties extends LinkedHashMap<String, String>
{
	private static final long serialVersionUID = 1L;

	public PersistentProperties()
	{
	}
}
