package com.belvidex.common.logging;

import com.belvidex.util.Log4JLoggerFactory;

/**
 * Hands out the program's loggers; they are log4j loggers (Log4JLoggerFactory).
 */
public class LoggerRegistry {

    private static final ILoggerFactory _factory = new Log4JLoggerFactory();

    private LoggerRegistry() {
    }

    public static ILogger getLogger(String name) {
        return _factory.getLogger(name);
    }
}
