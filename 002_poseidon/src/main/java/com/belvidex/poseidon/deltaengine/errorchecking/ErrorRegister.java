package com.belvidex.poseidon.deltaengine.errorchecking;

import java.util.List;

/**
 * The errors found in the model, by element uuid.
 */
public interface ErrorRegister
{
	/**
	 * @return the error messages of the element, empty if none
	 */
	public List<String> getErrors(String uuid);
}
