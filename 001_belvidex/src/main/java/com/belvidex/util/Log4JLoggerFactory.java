package com.belvidex.util;

import com.belvidex.common.logging.ILogger;
import com.belvidex.common.logging.ILoggerFactory;

/**
 * Creates ILogger instances backed by log4j.
 */
public class Log4JLoggerFactory implements ILoggerFactory {
    /**
     * constructor
     *
     */
    public Log4JLoggerFactory() {
        // Every call returns a new wrapper. log4j hands back the same Logger for equal names, so
        // wrappers for one name share configuration.
        super();
    }

    /**
     * get an ILogger depending on context or facility
     *
     * @param pContextifyingClassName
     * @return ILogger
     */
    public ILogger getLogger(String pContextifyingClassName) {
        // The name selects the log4j logger and therefore its level and appenders.
        return new Log4JLoggerWrapper(pContextifyingClassName) ;
    }
}
