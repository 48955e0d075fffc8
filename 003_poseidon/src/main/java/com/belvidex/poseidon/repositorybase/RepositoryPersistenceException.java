package com.belvidex.poseidon.repositorybase;

/**
 * A checked exception that carries only a message, with no cause.
 */
public class RepositoryPersistenceException extends Exception {

    /**
     * @param message the detail message
     */
    public RepositoryPersistenceException(String message) {
        super(message);
    }
    
}
