package com.belvidex.util;

/**
 * Runtime exception wrapping a cause, meant to flag potential
 * concurrent modification trouble spots while debugging.
 */
public class DebugConcurrentModificationException extends RuntimeException {
    
    /**
     * Unchecked, so it needs no throws clause on callers.
     */
    public DebugConcurrentModificationException(Throwable cause) {
        super(cause);
    }
    
}
