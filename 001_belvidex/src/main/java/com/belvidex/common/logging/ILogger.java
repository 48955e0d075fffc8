/*
 * Declares a logging interface with five severity levels, debug through fatal; each takes a
 * message alone or a message with a throwable to record with it.
 */
package com.belvidex.common.logging;

/**
 * A logger, independent of the logging library behind it.
 */
public interface ILogger {

    void debug(String message);

    void debug(String message, Throwable exception);

    void info(String message);

    void info(String message, Throwable exception);

    void warn(String message);

    void warn(String message, Throwable exception);

    void error(String message);

    void error(String message, Throwable exception);

    void fatal(String message);

    void fatal(String message, Throwable exception);
}
