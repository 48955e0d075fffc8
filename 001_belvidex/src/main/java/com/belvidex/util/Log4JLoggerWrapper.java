package com.belvidex.util;

import com.belvidex.common.logging.ILogger;

import org.apache.log4j.Logger;

/**
 * ILogger that delegates to a log4j Logger.
 */
public class Log4JLoggerWrapper implements ILogger {
    /**
     * constructor
     *
     */
    public Log4JLoggerWrapper(String pContextifyingClassName) {
        super();
        // log4j returns the same Logger for the same name, so all wrappers built with equal names
        // share one logger and its configuration.
        _logger = Logger.getLogger(pContextifyingClassName);
    }

    /**
     * debugging, e.g. development phase
     *
     * @param pMessage message to log
     * @param pException exception to log (may be null)
     */
    public void debug(String pMessage, Throwable pException) {
        // Each method passes straight through to the log4j level of the same name. Whether
        // anything is written depends on the level configured for this logger name.
        _logger.debug(pMessage, pException);
    }

    /**
     * debugging, e.g. development phase
     *
     * @param pMessage message to log
     */
    public void debug(String pMessage) {
        _logger.debug(pMessage);
    }

    /**
     * informational message for status displays
     *
     * @param pMessage message to log
     * @param pException exception to log (may be null)
     */
    public void info(String pMessage, Throwable pException) {
        // Info level, for status messages.
        _logger.info(pMessage, pException);
    }

    /**
     * informational message for status displays
     *
     * @param pMessage message to log
     */
    public void info(String pMessage) {
        _logger.info(pMessage);
    }

    /**
     * warning about a problem but that is dealt with
     *
     * @param pMessage message to log
     * @param pException exception to log (may be null)
     */
    public void warn(String pMessage, Throwable pException) {
        // Warn level, for problems that were handled.
        _logger.warn(pMessage, pException);
    }

    /**
     * warning about a problem but that is dealt with
     *
     * @param pMessage message to log
     */
    public void warn(String pMessage) {
        _logger.warn(pMessage);
    }

    /**
     * error about a problem and that is not dealt with, requires immediate attention
     *
     * @param pMessage message to log
     * @param pException exception to log (may be null)
     */
    public void error(String pMessage, Throwable pException) {
        // Error level, for problems that were not handled.
        _logger.error(pMessage, pException);
    }

    /**
     * error about a problem and that is not dealt with, requires immediate attention
     *
     * @param pMessage message to log
     */
    public void error(String pMessage) {
        _logger.error(pMessage);
    }

    /**
     * problem that makes the application unusable, requires immediate attention
     *
     * @param pMessage message to log
     * @param pException exception to log (may be null)
     */
    public void fatal(String pMessage, Throwable pException) {
        // Fatal, the highest log4j level.
        _logger.fatal(pMessage, pException);
    }

    /**
     * problem that makes the application unusable, requires immediate attention
     *
     * @param pMessage message to log
     */
    public void fatal(String pMessage) {
        _logger.fatal(pMessage);
    }

    private Logger _logger;
}
