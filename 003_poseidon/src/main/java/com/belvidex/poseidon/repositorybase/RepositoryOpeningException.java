/*
 * Checked exception reporting, by message only, failure to open a repository.
 */
package com.belvidex.poseidon.repositorybase;

public class RepositoryOpeningException extends Exception {
	public RepositoryOpeningException(String message) {
		super(message);
	}
}
