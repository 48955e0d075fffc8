package com.belvidex.common.logging;

/**
 * Creates the loggers for the LoggerRegistry.
 */
public interface ILoggerFactory {

    /**
     * The logger for a name, usually a class name.
     */
    ILogger getLogger(String name);
}
