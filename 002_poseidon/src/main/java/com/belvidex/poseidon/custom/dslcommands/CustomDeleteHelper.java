package com.belvidex.poseidon.custom.dslcommands;

import com.belvidex.poseidon.dslcommands.DeleteHelper;

/**
 * The delete helper of the UML browser.
 */
public class CustomDeleteHelper extends DeleteHelper
{
	public CustomDeleteHelper()
	{
	}
}
