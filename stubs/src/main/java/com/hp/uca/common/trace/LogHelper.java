// Stand-in for the UCA common trace helper: writes method entry/exit traces to the given slf4j logger.
package com.hp.uca.common.trace;

import org.slf4j.Logger;

/**
 * Formats the entry, exit and in-method traces of the library on its loggers.
 */
public final class LogHelper {

    private LogHelper() {
    }

    public static void enter(Logger log, String method) {
        log.trace("-> {}", method);
    }

    public static void enter(Logger log, String method, String info) {
        log.trace("-> {} [{}]", method, info);
    }

    public static void exit(Logger log, String method) {
        log.trace("<- {}", method);
    }

    public static void exit(Logger log, String method, String result) {
        log.trace("<- {} returns [{}]", method, result);
    }

    public static void method(Logger log, String method) {
        log.trace("-- {}", method);
    }

    public static void method(Logger log, String method, String info) {
        log.trace("-- {} [{}]", method, info);
    }

    /** Logs the message as an error, with the stack trace only when debug is enabled. */
    public static void logErrorDebug(Logger log, String message, Throwable t) {
        if (log.isDebugEnabled()) {
            log.error(message, t);
        } else {
            log.error(message + ": " + t);
        }
    }
}
