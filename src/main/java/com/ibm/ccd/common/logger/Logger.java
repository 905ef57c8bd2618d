/*
 * Wraps a java.util.logging logger; each getLogger call makes a new wrapper, but the same name
 * yields the same underlying logger.
 */
package com.ibm.ccd.common.logger;

import java.util.logging.Level;

/** A named logger on java.util.logging. */
public class Logger {
    private final java.util.logging.Logger logger;

    private Logger(String name) {
        logger = java.util.logging.Logger.getLogger(name);
    }

    public static Logger getLogger(String name) {
        return new Logger(name);
    }

    public void error(String message, Throwable t) {
        // Logged at SEVERE, with the throwable's stack trace attached.
        logger.log(Level.SEVERE, message, t);
    }
}
